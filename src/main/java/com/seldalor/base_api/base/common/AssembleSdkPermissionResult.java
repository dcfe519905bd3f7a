/*
 * Immutable value that bundles the three onRequestPermissionsResult arguments so they can travel
 * as one event payload.
 */
package com.seldalor.base_api.base.common;

/**
 * base_event_on_permissions_result 事件携带的数据
 */
public class AssembleSdkPermissionResult {
    private final int requestCode;
    /**
     * Both arrays are kept by reference as passed; permissions[i] pairs with grantResults[i].
     */
    private final String[] permissions;
    private final int[] grantResults;

    public AssembleSdkPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
