/*
 * Writes a debug text file into the app's own storage and reports success as a boolean instead of
 * throwing.
 */
package com.soldano.common;

import android.content.Context;

import com.peltetra.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String DEBUG_FILE_NAME = "ry_debug_info.txt";

    /**
     * 保存调试信息到应用的外部文件目录（不可用时用内部目录），覆盖旧文件
     */
    public static boolean writeFile(Context context, String content) {
        // getExternalFilesDir returns null when shared storage isn't available, so internal files
        // are used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, DEBUG_FILE_NAME))) {
            // A null content throws inside the try, so it is logged and returns false like an I/O
            // error.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtil.e("FileUtils", "writeFile", e);
            return false;
        }
    }
}
