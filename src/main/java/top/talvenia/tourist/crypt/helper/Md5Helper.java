/*
 * Turns a string into its MD5 digest written as lowercase hex text.
 */
package top.talvenia.tourist.crypt.helper;

import java.security.MessageDigest;

/**
 * md5 摘要，用于登录、注册、修改密码时的密码字段
 */
public class Md5Helper {

    /**
     * 32位小写十六进制的md5值，按UTF-8取字节
     */
    public static String getMd5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte from sign-extending, so byte -1 prints
                // as ff; each of the 16 digest bytes gives two digits, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
