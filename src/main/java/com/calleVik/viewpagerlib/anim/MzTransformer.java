package com.calleVik.viewpagerlib.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 纵向缩放动画
 */
public class MzTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MAX_SCALE = 1f;


    @Override

    public void transformPage(View view, float position) {
        // Only the height changes; width and sliding keep the default behaviour.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleY(MIN_SCALE);
        }
        else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            // Position 0 gives 1.0, ±0.5 gives 0.95, ±1 gives 0.9, which matches the off-screen
            // value, so there is no jump.
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleY(MIN_SCALE);
        }
    }

}
