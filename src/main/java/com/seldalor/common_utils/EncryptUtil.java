/*
 * Byte-level helpers for AES, hex conversion and two MD5-based signatures. Encrypt and decrypt
 * share one aes routine that differs only by the Cipher mode passed in. Failures are swallowed,
 * not thrown: AES returns an empty array and md5 an empty string. Callers must therefore check for
 * empty output rather than catch exceptions.
 */
package com.seldalor.common_utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * key 的 UTF-8 字节作 AES 密钥（16/24/32 字节）；iv 为空时不用 iv（如 ECB）。失败返回空数组
     */
    public static byte[] aesEncrypt(byte[] data, String key, String transformation, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] aesDecrypt(byte[] data, String key, String transformation, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    private static byte[] aes(int mode, byte[] data, String key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The key's UTF-8 bytes are used as they are. A 16-character ASCII key gives AES-128.
            // Any byte length other than 16, 24 or 32 makes init fail, and the method returns an
            // empty array.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            // A null iv initialises the cipher without parameters, as ECB needs; a non-null iv is
            // wrapped in IvParameterSpec.
            if (iv == null) {
                cipher.init(mode, keySpec);
            } else {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            HmLogUtils.e("aes fail: " + e);
            return new byte[0];
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0..255, so (byte) -1 becomes ff rather than
            // ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 非法的十六进制串返回空数组
     */
    public static byte[] hexToByes(String hex) {
        // Null or odd-length input is rejected before parsing; for example, "abc" gives an empty
        // array.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Each character pair is parsed in base 16: "7f" becomes 127, and "ff" becomes
                // 255, which the cast stores as -1. A non-hex pair such as "zz" throws, and the
                // whole result becomes empty.
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        return bytes;
    }

    /**
     * member 签名：md5(json + key)，小写十六进制
     */
    public static String getMemberSign(String json, String key) {
        // Plain concatenation with no separator, so the key text directly follows the JSON.
        return md5(json + key);
    }

    /**
     * lumen 签名：按 key 排序的 k=v 用 & 连接，末尾接 &key=签名密钥，再 md5
     */
    public static String getLumenSign(Map<String, Object> sortedMap, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
            // Each entry is written as key=value& in the map's own iteration order, so the order
            // the caller supplies decides the signature. append(Object) writes a null value as
            // null. Example: {a=1, b=2} with key k hashes a=1&b=2&key=k.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5(sb.append("key=").append(key).toString());
    }

    private static String md5(String text) {
        try {
            // MD5 of the UTF-8 bytes, rendered by bytesToHex as 32 lowercase hex characters.
            return bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
