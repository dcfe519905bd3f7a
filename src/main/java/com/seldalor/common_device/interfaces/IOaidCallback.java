/*
 * One-method callback that is handed the OAID string once it has been obtained.
 */
package com.seldalor.common_device.interfaces;

public interface IOaidCallback {
    void onOaidCallback(String oaid);
}
