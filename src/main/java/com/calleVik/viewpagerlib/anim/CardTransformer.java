/*
 * Stacks ViewPager pages as cards. A page at or left of centre sits unscaled and clickable, and a
 * page to the right is pulled back over it, shrunk and moved down by mCardHeight per position
 * step.
 */
package com.calleVik.viewpagerlib.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 外覆式动画
 */
public class CardTransformer implements ViewPager.PageTransformer {
    private static final String TAG = "CardTransformer";
    private float mCardHeight = 10;

    public CardTransformer(float cardHeight) {
        this.mCardHeight = cardHeight;
    }

    @Override
    public void transformPage(View page, float position) {

        if (position <= 0f) {

            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setTranslationY(0);
            page.setClickable(true);

        } else {

            page.setTranslationX(-page.getWidth() * position);
            // For example, width 1000, mCardHeight 10 and position 2 give scale 0.98 and a
            // downward shift of 20.
            float scale = (page.getWidth() - mCardHeight * position) / page.getWidth();
            // Outside (0,1) the page keeps its earlier scale, offset and clickability.
            if (scale > 0 && scale < 1) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setClickable(false);

                page.setTranslationY(mCardHeight * position);
            }
        }
    }
}
