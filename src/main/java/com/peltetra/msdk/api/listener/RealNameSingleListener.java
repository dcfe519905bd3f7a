/*
 * Callback contract: one failure and one success method, each given an int status and a Bundle,
 * plus a third-login callback that also receives a dialog.
 */
package com.peltetra.msdk.api.listener;

import android.os.Bundle;

import com.calleVik.view.RyBaseDialog;

public interface RealNameSingleListener {
    /**
     * 防沉迷提交失败
     */
    public void onCallback_fail(int status, Bundle data);
    /**
     * 防沉迷提交成功
     */
    public void onCallback_sucees(int status, Bundle data);

    public void onCallbackThirdLogin(int status, Bundle data, RyBaseDialog dialog);
}
