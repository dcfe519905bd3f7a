/*
 * Sends an image file to the system share chooser. On Android 7.0 and above the Uri comes from a
 * FileProvider, and below that it is a plain file Uri. Any failure is logged and swallowed, so the
 * caller gets no result or error back.
 */
package com.peltetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUtils {

    /** 系统分享图片，7.0 以上通过 RyDownloadFileProvider（包名.fileprovider）提供 Uri */
    public static void shareImg(Context context, File file, String title) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the content Uri; without it the target
            // cannot open a FileProvider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, title);
            // Starting an activity from a non-Activity context, such as the Application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            LogUtil.e("ShareUtils", "shareImg fail", e);
        }
    }
}
