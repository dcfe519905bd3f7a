/*
 * Its two methods have the same signatures as ISdkGlobalAction's, so one class can implement both
 * interfaces.
 */
package com.seldalor.base_api.device;

/**
 * 设备组件向接入方取的信息
 */
public interface IDeviceNeed {
    String getSdkVersion();

    String getVirtualCode();
}
