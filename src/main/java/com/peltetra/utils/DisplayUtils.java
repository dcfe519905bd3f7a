/*
 * Converts dp to pixels and derives aspect-ratio boxes from the screen size, both read from the
 * context's display metrics.
 */
package com.peltetra.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results: 10 dp at density 2.75 gives 27.5
        // + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按屏幕宽度缩放：宽 = 屏宽 * scale，高按 heightRatio:widthRatio 计算
     * @return {高, 宽}
     */
    public static int[] scaleConvertByWidth(Context context, double scale, int heightRatio, int widthRatio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * scale);
        // On a 1080 px wide screen with scale 0.8 and ratio 9:16, width is 864 and height is 864 *
        // 9 / 16 = 486. Integer division drops remainders, and a ratio part of zero throws.
        return new int[]{width * heightRatio / widthRatio, width};
    }

    /**
     * 按屏幕高度缩放：高 = 屏高 * scale，宽按 heightRatio:widthRatio 计算
     * @return {高, 宽}
     */
    public static int[] scaleConvertByHeight(Context context, double scale, int heightRatio, int widthRatio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = (int) (dm.heightPixels * scale);
        return new int[]{height, height * widthRatio / heightRatio};
    }
}
