/*
 * Reads the channel JSON that is stored as one ID-value pair in the APK signing block and turns it
 * into a string map. readChannelJson goes from the ZIP end record to the central directory offset,
 * checks the signing block footer just before that offset, and scans the pairs for
 * CHANNEL_BLOCK_ID. read supplies the little-endian buffers for those parts.
 */
package com.peltetra.channel;

import android.content.Context;

import com.peltetra.utils.LogUtil;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 读取渠道包信息：Walle 写在 APK 签名块（ID 0x71777777）中的 JSON
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    /**
     * 当前安装包的渠道信息（appid、pcid、channelid、adid、packtype …），没有时返回 null
     */
    public static Map<String, String> getRyChannelInfoMap(Context context) {
        try {
            // sourceDir is the path of the installed base APK.
            String json = readChannelJson(context.getApplicationInfo().sourceDir);
            if (json == null) {
                return null;
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as text through optString, so numbers and nested objects
                // arrive in string form.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            LogUtil.e("WalleChannelReader", "read channel fail: " + e);
            return null;
        }
    }

    private static String readChannelJson(String apkPath) throws Exception {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            // 找到 ZIP 结尾记录（EOCD），取中央目录偏移
            long length = file.length();
            long eocd = -1;
            // The end record is at least 22 bytes and may be followed by a comment of up to 0xFFFF
            // bytes, so the scan runs back over that range. A file shorter than 22 bytes skips the
            // loop and returns null.
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
                file.seek(pos);
                // RandomAccessFile reads big-endian while ZIP fields are little-endian, hence
                // reverseBytes.
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            // Offset 16 of the end record holds the central directory offset; the mask reads it as
            // unsigned.
            long cdOffset = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
            // Below 32 bytes there is no room for the 24-byte footer plus the block's leading
            // 8-byte size field.
            if (cdOffset < 32) {
                return null;
            }
            // 签名块尾部：8 字节块大小 + 16 字节魔数 "APK Sig Block 42"
            ByteBuffer footer = read(file, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                return null;
            }
            // 签名块中的 ID-值 对：8 字节长度 + 4 字节 ID + 值
            ByteBuffer pairs = read(file, cdOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLen = pairs.getLong();
                // pairLen covers the 4-byte ID plus the value; a length shorter than the ID or
                // running past the buffer ends the search with null.
                if (pairLen < 4 || pairLen > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) pairLen - 4];
                    pairs.get(value);
                    return new String(value, "UTF-8");
                }
                // Skips the value of a pair with another ID.
                pairs.position(pairs.position() + (int) pairLen - 4);
            }
            return null;
        } finally {
            file.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
