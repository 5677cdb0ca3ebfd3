package com.ralratix.testtalk.chat.utils;

/**
 * 标准Base64编解码（字母表含"+"、"/"，"="补齐），输出不带换行；IM id就是用它编出来的
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }
}
