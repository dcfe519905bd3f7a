/*
 * Adapts an OkHttp Callback into a single onPicture call. Success and failure both go through
 * deliver, which hands the Bitmap to the main thread.
 */
package com.seldalor.http_common.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldalor.common_utils.ThreadUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 图片请求回调：把响应解码成 Bitmap，在主线程交给 onPicture
 */
public abstract class PicCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status skips decoding and delivers null, and decodeStream returns null for
        // bytes that are not an image. Decoding runs on the OkHttp callback thread, so only the
        // finished Bitmap reaches the main thread.
        deliver(response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(null);
    }

    private void deliver(final Bitmap bitmap) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPicture(bitmap);
            }
        });
    }

    /**
     * 请求失败或无法解码时 bitmap 为 null
     */
    public abstract void onPicture(Bitmap bitmap);
}
