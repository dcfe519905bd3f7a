/*
 * Registers the vip feature with a socket URL and opens it, as a floating view when isFloat is
 * true.
 */
package com.seldalor.base_api.vip_api;

public interface IVipProvider {
    void registerAssemble(String vipSocketUrl);

    void openVip(boolean isFloat);
}
