/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded text has no line breaks and decoding
 * uses the same flag.
 */
package top.talvenia.tourist.crypt.utils;

/**
 * Base64 编解码，输出不带换行
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }
}
