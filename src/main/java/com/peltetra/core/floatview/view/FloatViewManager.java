/*
 * Keeps one floating ball attached to the decor view of one Activity at a time. getFloatManager
 * resolves an Activity from the given Context, or falls back to the top Activity. When that
 * Activity differs from the stored one, it removes the old ball and drops it, so the next
 * showFloatView builds a fresh FloatMenuView there. Hiding only sets the ball gone and keeps it
 * for reuse; the static floatManager lets FloatMenuView.setFloatIconView reach the current ball.
 */
package com.peltetra.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltetra.means.OutilTool;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;

/**
 * 悬浮球管理：悬浮球加在当前Activity的DecorView上，换Activity时移到新的Activity
 */
public class FloatViewManager {
    /**
     * Package-private and possibly null, so FloatMenuView can refresh the icon without creating a
     * manager.
     */
    static FloatViewManager floatManager;
    private Activity activity;
    private FloatMenuView floatMenuView;

    public static synchronized FloatViewManager getFloatManager(Context context) {
        if (floatManager == null) {
            floatManager = new FloatViewManager();
        }
        // Unwraps ContextWrapper layers until an Activity turns up or the base is no wrapper; an
        // Application context ends with no Activity, so the top Activity is used.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity act = context instanceof Activity ? (Activity) context : OutilTool.getTopActivityInstance();
        // A null result keeps the previous Activity, and the same Activity keeps its existing
        // ball.
        if (act != null && act != floatManager.activity) {
            floatManager.removeFloatView();
            floatManager.activity = act;
        }
        return floatManager;
    }

    public void showFloatView() {
        // No Activity resolved yet, so nothing is shown.
        if (activity == null) {
            return;
        }
        // Built once per Activity; later calls only make it visible again.
        if (floatMenuView == null) {
            LogUtil.d("显示悬浮球");
            floatMenuView = new FloatMenuView(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
            // Starts 120 dp from the top at the left; onSizeChanged then snaps it to an edge.
            lp.topMargin = DisplayUtils.dp2px(activity, 120);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatMenuView, lp);
        }
        floatMenuView.setVisibility(View.VISIBLE);
    }

    public void hideFloatView() {
        if (floatMenuView != null) {
            // The menu is closed first so showing again starts with just the ball.
            floatMenuView.closeMenu();
            floatMenuView.setVisibility(View.GONE);
        }
    }

    void refreshFloatIcon() {
        if (floatMenuView != null) {
            floatMenuView.refreshIcon();
        }
    }

    private void removeFloatView() {
        if (floatMenuView != null && floatMenuView.getParent() != null) {
            ((ViewGroup) floatMenuView.getParent()).removeView(floatMenuView);
        }
        // Cleared even when it wasn't attached, so showFloatView will build a new one.
        floatMenuView = null;
    }
}
