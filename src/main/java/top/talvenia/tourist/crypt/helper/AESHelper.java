/*
 * Encrypts and decrypts text with AES through one shared routine, doCipher. aesEncode uses the
 * built-in key and returns Base64 text, encrypt takes the caller's key and returns raw bytes or
 * null on error, and decrypt reverses encrypt and returns UTF-8 text. Every call builds a fresh
 * Cipher, so calls share no state.
 */
package top.talvenia.tourist.crypt.helper;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import top.talvenia.tourist.crypt.utils.Base64;

/**
 * AES/ECB/PKCS5Padding 加解密，服务器持有同一个密钥
 */
public class AESHelper {

    private static final String CIPHER_MODE = "AES/ECB/PKCS5Padding";
    // 16位ASCII密钥，即AES-128
    private static final String AES_KEY = "TvLrukRdtOzr2366";

    /**
     * 用内置密钥加密，返回Base64文本(不换行)，作为请求的sec字段
     */
    public static String aesEncode(String content) throws Exception {
        return Base64.encode(doCipher(Cipher.ENCRYPT_MODE, content.getBytes("UTF-8"), AES_KEY));
    }

    /**
     * 用指定密钥加密，失败时返回null
     */
    public static byte[] encrypt(String data, String key) {
        try {
            return doCipher(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(byte[] data, String key) throws Exception {
        return new String(doCipher(Cipher.DECRYPT_MODE, data, key), "UTF-8");
    }

    private static byte[] doCipher(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_MODE);
        // The key's UTF-8 bytes must be 16, 24 or 32 long for AES; any other length makes init
        // throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher.doFinal(data);
    }
}
