/*
 * UI helpers that hand work to the platform: a toast routed through ThreadUtil, and an ACTION_VIEW
 * intent for a URL.
 */
package com.seldalor.dlhm_base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.ThreadUtil;

public class UiUtil {
    /**
     * 任何线程可调用，在主线程显示
     */
    public static void showShortToast(final Context context, final String msg) {
        // A null context is dropped here, before any thread hop.
        if (context == null) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 用外部浏览器打开
     */
    public static void jumpToBrowser(Context context, String url) {
        try {
            // Uri.parse does not validate. A URL that no app can handle ends in
            // ActivityNotFoundException, and a null url throws NullPointerException; both are
            // caught and logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            HmLogUtils.e("jumpToBrowser fail: " + e);
        }
    }
}
