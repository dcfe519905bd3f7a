/*
 * Singleton that relays each Report and splash callback to a channel list rebuilt on every call
 * from the multi config: RyReport always, and ToutiaoReport as well when isReport is "1". Report
 * calls reach every channel through each(); splash calls go through eachSplash() only to channels
 * that also implement SplashLifecycle. Both channel objects are created once with the singleton,
 * so switching isReport changes which channels are called, not their state.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import com.soldano.common.MultiConfigHelper;
import com.soldano.report.toutiao.ToutiaoReport;
import com.peltetra.splash.SplashLifecycle;

import java.util.HashMap;

/**
 * 上报分发：RyReport 始终上报，今日头条由多配置 isReport=1 开启。
 */
public class ZsReport implements Report, SplashLifecycle {
    private static final ZsReport instance = new ZsReport();
    private final RyReport ryReport = new RyReport();
    private final ToutiaoReport toutiaoReport = new ToutiaoReport();

    /**
     * Single-method interfaces let each public method hand its call to the loop helpers as a
     * lambda.
     */
    private interface Event {
        void send(Report report);
    }

    private interface SplashEvent {
        void send(SplashLifecycle report);
    }

    public static ZsReport getInstance() {
        return instance;
    }

    private Report[] reports(Context context) {
        // Only the exact string "1" enables the second channel. An absent key defaults to "0", and
        // values such as "true" or " 1" keep only RyReport. With a null context and no config
        // loaded yet, MultiConfigHelper returns empty properties, so RyReport alone is used.
        if ("1".equals(MultiConfigHelper.getMultiFile(context).getProperty("isReport", "0"))) {
            return new Report[]{ryReport, toutiaoReport};
        }
        return new Report[]{ryReport};
    }

    private void each(Context context, Event event) {
        // RyReport always comes first, and the loop catches nothing, so an exception from RyReport
        // keeps ToutiaoReport from getting that event.
        for (Report report : reports(context)) {
            event.send(report);
        }
    }

    private void eachSplash(Context context, SplashEvent event) {
        for (Report report : reports(context)) {
            // A channel that doesn't implement SplashLifecycle is skipped, so a splash call may
            // reach no channel at all.
            if (report instanceof SplashLifecycle) {
                event.send((SplashLifecycle) report);
            }
        }
    }

    @Override
    public void onApplication(final Context context) {
        // Every Report method below goes through each() with its own context or Activity, so the
        // channel set is decided again for each event.
        each(context, r -> r.onApplication(context));
    }

    @Override
    public void onCreate(final Activity activity) {
        each(activity, r -> r.onCreate(activity));
    }

    @Override
    public void onStart(final Activity activity) {
        each(activity, r -> r.onStart(activity));
    }

    @Override
    public void onRestart(final Activity activity) {
        each(activity, r -> r.onRestart(activity));
    }

    @Override
    public void onResume(final Activity activity) {
        each(activity, r -> r.onResume(activity));
    }

    @Override
    public void onPause(final Activity activity) {
        each(activity, r -> r.onPause(activity));
    }

    @Override
    public void onStop(final Activity activity) {
        each(activity, r -> r.onStop(activity));
    }

    @Override
    public void onDestroy(final Activity activity) {
        each(activity, r -> r.onDestroy(activity));
    }

    @Override
    public void onRegisterEvent(final Context context, final HashMap<String, String> data) {
        each(context, r -> r.onRegisterEvent(context, data));
    }

    @Override
    public void onPayEvent(final Context context, final HashMap<String, String> data) {
        each(context, r -> r.onPayEvent(context, data));
    }

    @Override
    public void onCustomEvent(final Context context, final String eventName, final HashMap<String, String> data) {
        each(context, r -> r.onCustomEvent(context, eventName, data));
    }

    @Override
    public void onSplashCreate(final Activity activity) {
        eachSplash(activity, r -> r.onSplashCreate(activity));
    }

    @Override
    public void onSplashInit(final Activity activity) {
        eachSplash(activity, r -> r.onSplashInit(activity));
    }

    @Override
    public void onSplashStart(final Activity activity) {
        eachSplash(activity, r -> r.onSplashStart(activity));
    }

    @Override
    public void onSplashResume(final Activity activity) {
        eachSplash(activity, r -> r.onSplashResume(activity));
    }

    @Override
    public void onSplashPause(final Activity activity) {
        eachSplash(activity, r -> r.onSplashPause(activity));
    }

    @Override
    public void onSplashStop(final Activity activity) {
        eachSplash(activity, r -> r.onSplashStop(activity));
    }

    @Override
    public void onSplashDestroy(final Activity activity) {
        eachSplash(activity, r -> r.onSplashDestroy(activity));
    }

    @Override
    public void onSplashRestart(final Activity activity) {
        eachSplash(activity, r -> r.onSplashRestart(activity));
    }
}
