/*
 * Each value equals its field name. If a resource is renamed without updating its value, the
 * lookup gives id 0 at runtime instead of failing at compile time.
 */
package com.seldalor.dlhm_base.constants;

/**
 * 资源名称，经 ResourceUtils 按名称查找
 */
public class ResConstants {
    public static final String RoundedWebView = "RoundedWebView";
    public static final String dlhm_no_call_app = "dlhm_no_call_app";
    public static final String dlhm_device_no_relation_app = "dlhm_device_no_relation_app";
    public static final String dlhm_no_apk_parser = "dlhm_no_apk_parser";
    public static final String sdk_simple_dialog = "sdk_simple_dialog";
    public static final String dlhm_dialog_common_webview = "dlhm_dialog_common_webview";
    public static final String dlhm_vip_save_album = "dlhm_vip_save_album";
}
