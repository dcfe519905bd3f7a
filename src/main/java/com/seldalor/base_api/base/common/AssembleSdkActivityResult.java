/*
 * Immutable value that bundles the three onActivityResult arguments so they can travel as one
 * event payload.
 */
package com.seldalor.base_api.base.common;

import android.content.Intent;

/**
 * base_event_on_activity_result 事件携带的数据
 */
public class AssembleSdkActivityResult {
    private final int requestCode;
    private final int resultCode;
    /**
     * Can be null when the finished activity returned no Intent.
     */
    private final Intent data;

    public AssembleSdkActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
