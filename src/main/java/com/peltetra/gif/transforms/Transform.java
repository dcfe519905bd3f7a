/*
 * Implementations take target bounds in one call and draw a given bitmap with a canvas and paint
 * in the other.
 */
package com.peltetra.gif.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Transform {
    void onBoundsChange(Rect bounds);
    void onDraw(Canvas canvas, Paint paint, Bitmap bitmap);
}
