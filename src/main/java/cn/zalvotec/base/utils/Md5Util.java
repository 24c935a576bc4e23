/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex through a
 * nibble lookup table.
 */
package cn.zalvotec.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具。
 */
public class Md5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Util() {
    }

    /**
     * 字符串 UTF-8 字节的 MD5，32 位小写十六进制，例如 "123456" → "e10adc3949ba59abbe56e057f20f883e"。
     * null 按空串处理。
     */
    public static String encode(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            // Each digest byte becomes two characters, so the 16 MD5 bytes give 32 hex characters.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Java bytes are signed and >> sign-extends them, so the 0x0f mask keeps the index
                // in 0..15. For example, byte 0xE1 (-31) gives high index 14 and low index 1.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e.getMessage());
            // An empty result means MD5 is unavailable; it can never be confused with a real
            // 32-character digest.
            return "";
        }
    }
}
