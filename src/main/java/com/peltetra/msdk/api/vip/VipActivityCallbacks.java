/*
 * Lifecycle callbacks that pass create, start, resume, stop and destroy events to VipSdkImpl, but
 * only for the activity that JfVipHelper.isVipActivity accepts. Pause and save-state events are
 * not forwarded. Every callback reads the package meta-data again through that check, so a change
 * to the manifest key changes which activity is tracked.
 */
package com.peltetra.msdk.api.vip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.seldalor.vip_unit.VipSdkImpl;

class VipActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // All other activities, including the splash screen, are ignored here.
        if (JfVipHelper.isVipActivity(activity)) {
            Log.d("VIP", "onActivityCreate " + activity);
            VipSdkImpl.getInstance().onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (JfVipHelper.isVipActivity(activity)) {
            Log.d("VIP", "onActivityStart " + activity);
            VipSdkImpl.getInstance().onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (JfVipHelper.isVipActivity(activity)) {
            Log.d("VIP", "onActivityResume " + activity);
            VipSdkImpl.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (JfVipHelper.isVipActivity(activity)) {
            Log.d("VIP", "onActivityStop " + activity);
            VipSdkImpl.getInstance().onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (JfVipHelper.isVipActivity(activity)) {
            Log.d("VIP", "onActivityDestroy " + activity);
            VipSdkImpl.getInstance().onDestroy(activity);
        }
    }
}
