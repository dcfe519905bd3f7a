/*
 * Full-screen welcome layout whose background is hxmayi_land when the config property islandpro is
 * "0" or missing, and hxmayi_port otherwise; it consumes every key and touch event it receives.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldano.common.MultiConfigHelper;
import com.peltetra.means.OutilTool;

public class Ry_WelcomePage extends LinearLayout {

    private Activity activity;
    private ImageView iv_logo;

    public Ry_WelcomePage(Activity activity) {
        super(activity);
        this.activity = activity;
        // Set again in init, which may replace it with the other drawable.
        this.setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        init();
    }

    private void init() {
        // A missing islandpro property falls back to "0".
        String islandpro = MultiConfigHelper.getMultiFile(getContext()).getProperty("islandpro", "0");
        if (islandpro.equals("0")) {
            this.setBackgroundResource(OutilTool.getIdByName("hxmayi_land", "drawable", activity.getPackageName(), activity));
        } else {
            this.setBackgroundResource(OutilTool.getIdByName("hxmayi_port", "drawable", activity.getPackageName(), activity));
        }
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Focusable in touch mode so the view can take focus and receive the key events that
        // onKeyDown consumes.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    /**
     * Converts dp to pixels with the display density; at density 2.0, 10 dp gives 20 px.
     */
    private float dpTopx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Returning true consumes every touch, so views behind this page get none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
