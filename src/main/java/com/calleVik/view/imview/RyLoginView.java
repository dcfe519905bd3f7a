/*
 * Callback contract for a login view: account autofill, registration, temporary-account lookup and
 * login success pass a Bundle, and failures pass a code and message.
 */
package com.calleVik.view.imview;

import android.os.Bundle;

import com.peltetra.msdk.api.listener.TgPlatFormListener;

public interface RyLoginView {
    void setAutoAccount(TgPlatFormListener loginTgSdkListener, Bundle b, String name, String pwd);
    void registOnsuccess(TgPlatFormListener loginTgSdkListener, Bundle b);
    void findTempAccountSuccess(Bundle b);
    void loginOnsuccess(TgPlatFormListener loginTgSdkListener, Bundle b);
    void setOnfailture(int code, String msg);
}
