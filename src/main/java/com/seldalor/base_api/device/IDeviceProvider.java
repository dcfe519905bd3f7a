/*
 * Lets the device component be given the IDeviceNeed object it queries for version data.
 */
package com.seldalor.base_api.device;

public interface IDeviceProvider {
    void registerDeviceProvider(IDeviceNeed deviceNeed);
}
