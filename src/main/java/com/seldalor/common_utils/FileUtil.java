/*
 * Reads an InputStream to its end in 1 KB chunks and returns all the bytes.
 */
package com.seldalor.common_utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * 读完整个流并关闭
     */
    public static byte[] readFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The finally closes the stream even when a read throws, and the IOException still
            // propagates; the caller must not use the stream afterwards.
            in.close();
        }
    }
}
