/*
 * Captures a view's current drawing into a bitmap and writes bitmaps to the camera folder on
 * external storage. After writing, it notifies the media scanner so the file shows up in
 * galleries.
 */
package com.peltetra.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /** 把 View 当前内容绘制成 Bitmap */
    public static Bitmap getBitmap(View view) {
        // Bitmap.createBitmap rejects zero sizes, so a view that is not yet laid out yields a 1 x
        // 1 bitmap instead of throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到相册 DCIM/Camera/ry_文件名 并通知媒体库
     * @return 保存的文件，失败返回 null
     */
    public static File saveImageToAlbum(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File file = new File(dir, "ry_" + fileName);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            FileOutputStream out = new FileOutputStream(file);
            // The check is case-sensitive: shot.png is saved as PNG, while shot.PNG or shot.jpg is
            // saved as JPEG. Quality 100 matters only for JPEG.
            Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return file;
        } catch (Exception e) {
            LogUtil.e("BitmapUtil", "saveImageToAlbum fail", e);
            return null;
        }
    }
}
