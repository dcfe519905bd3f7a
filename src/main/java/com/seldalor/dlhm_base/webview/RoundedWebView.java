/*
 * Draws the normal WebView content and then erases the area outside a rounded rectangle, giving
 * the view rounded corners. The radius comes from styleable attributes looked up by name at
 * runtime through ResourceUtils. A radius of 0, the default, skips the mask entirely.
 * onSizeChanged caches the size that onDraw uses to build the mask.
 */
package com.seldalor.dlhm_base.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.seldalor.common_utils.ResourceUtils;
import com.seldalor.dlhm_base.constants.ResConstants;

public class RoundedWebView extends WebView {

    /**
     * Used as the default when the layout sets no corner radius, which leaves the corners square.
     */
    private static final float CORNER_RADIUS = 0f;
    private float cornerRadius;
    private int width = 0;
    private int height = 0;

    public RoundedWebView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 描述：初始化.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        int[] styleableArray = ResourceUtils.getStyleableIntArray(context, ResConstants.RoundedWebView);
        // If the styleable array cannot be found, cornerRadius stays 0 and no mask is drawn.
        if (styleableArray != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, styleableArray);
            // The attribute index is resolved by the name "corner_radius" rather than by a
            // generated constant.
            cornerRadius = ta.getDimension(ResourceUtils.getStyleableFieldId(context, ResConstants.RoundedWebView, "corner_radius"), CORNER_RADIUS);
            ta.recycle();
        }

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
        // Caches the size for onDraw; both stay 0 until the first layout pass.
        width = w;
        height = h;
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerRadius != 0.0f) {
            Path path = new Path();
            // Inverse winding fills everything outside the rounded rectangle, so only the corner
            // regions are painted.
            path.setFillType(Path.FillType.INVERSE_WINDING);
            // Offsets the rectangle by the scroll position so the mask follows the visible area;
            // for example, scrolled 300 px down, the rectangle runs from top 300 to 300 plus
            // height.
            RectF rect = new RectF(getScrollX(), getScrollY(), width + getScrollX(), getScrollY() + height);
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, createPaint());
        }
    }

    private Paint createPaint() {
        // A CLEAR transfer mode sets covered pixels to fully transparent, erasing the content
        // drawn in the corners; the colour itself has no effect.
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }
}
