/*
 * Tracks whether the app has any started activity by counting starts minus stops, and reports each
 * crossing of zero to one IApplicationLife callback. The constructor registers with the
 * Application at once. The callback field is used directly, so registerCallback must be called
 * before the first activity starts.
 */
package com.seldalor.dlhm_base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.seldalor.common_utils.HmLogUtils;

public class GameActivityLife implements Application.ActivityLifecycleCallbacks {
    private int mForegoundCount = 0;
    private IApplicationLife mApplicationLife;
    private Application mContext;

    public GameActivityLife(Application context){
        mContext = context;
        mContext.registerActivityLifecycleCallbacks(this);
    }

    public void registerCallback(IApplicationLife applicationLife) {
        mApplicationLife = applicationLife;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Foreground fires only on the change from zero. When activity A opens activity B, B
        // starts (count 2) before A stops (count 1), so no background and foreground pair fires.
        if (mForegoundCount == 0) {
            HmLogUtils.e("FrontAndBackManager 进入前台");
            mApplicationLife.onAppForeground();
        }
        mForegoundCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mForegoundCount--;
        // Background fires whenever the count falls to zero or below after a stop.
        if (mForegoundCount <= 0) {
            HmLogUtils.e("FrontAndBackManager 进入后台");
            mApplicationLife.onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface IApplicationLife {
        void onAppForeground();

        void onAppBackground();
    }

}
