/*
 * WebView that erases its own pixels outside a rounded rectangle after drawing, so each corner can
 * have its own radius. setRadius stores the radii in pixels and invalidates the view; onDraw then
 * paints the area outside the rounded outline with a clearing paint.
 */
package com.calleVik.view.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 四个角可分别设置圆角(dp)的 WebView
 */
public class CornersWebView extends WebView {

    /**
     * Eight values: an x and a y radius per corner, in the order setRadius takes them. They are
     * all zero until setRadius is called, and at zero nothing is cleared.
     */
    private final float[] radii = new float[8];
    private final Paint paint = new Paint();

    public CornersWebView(Context context) {
        super(context);
        init();
    }

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // CLEAR mode makes the fill erase pixels to transparent, whatever the paint colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 顺序：左上、右上、右下、左下
     */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        float[] r = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // Converts dp to px and uses the same value for the x and y radius; at density 3, a
            // topLeft of 8 puts 24 into slots 0 and 1.
            radii[i * 2] = r[i] * density;
            radii[i * 2 + 1] = r[i] * density;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // Inverse filling selects everything outside the rounded rectangle, so only the corners
        // are erased.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // Offset by the scroll position because the canvas is translated by it; an unshifted
        // rectangle would cut the wrong region after scrolling.
        RectF rect = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
