/*
 * Thin wrappers over Glide. The load methods bind a resource id or URL to an ImageView, and
 * getCacheImg downloads an image into Glide's cache and returns the file.
 */
package com.soldano.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltetra.utils.LogUtil;

import java.io.File;

public class GlideUtil {
    public static void load(ImageView imageView, int resId) {
        if (imageView.getContext() != null)
            Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public static void load(ImageView imageView, String url) {
        if (imageView.getContext() != null)
            Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Blocks the calling thread on get() until the download finishes. Any exception is logged and
     * becomes a null return.
     */
    public static File getCacheImg(Context context, String imgUrl) {
        try {
            // Integer.MIN_VALUE 表示按原始尺寸下载
            File cacheFile = Glide.with(context)
                    .load(imgUrl)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
            LogUtil.d("保存图片成功 -- " + cacheFile.getAbsolutePath());
            return cacheFile;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("保存图片失败 -- " + e.getMessage());
        }
        return null;
    }

}
