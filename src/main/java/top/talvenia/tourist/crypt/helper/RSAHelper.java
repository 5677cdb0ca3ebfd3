/*
 * Builds an RSA public key from a hex modulus and exponent, then uses that key to decrypt Base64
 * text into a UTF-8 string. getPublicKeyByEN returns null when key building fails, so callers
 * check its result before passing it to decrypt. Each call creates its own KeyFactory or Cipher.
 */
package top.talvenia.tourist.crypt.helper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import top.talvenia.tourist.crypt.utils.Base64;

/**
 * RSA 公钥解密，用于解开服务器用私钥加密下发的AES密钥
 */
public class RSAHelper {

    private static final String CIPHER_MODE = "RSA/ECB/PKCS1Padding";
    // 公钥模数N(十六进制)
    private static final String MODULUS = "b1c897ca8f0c8581770dd8b5725e4b158b32ad1ea075f90f834b344d7d10165fa39e8888142e034ecdcbaa5dc033263b9d3a3b463197cbbb0998763ddf122ce7612a4a481d6897ecc48f31cbb2ba1b782d0ec92d63f58ffaff6b1f76c27cc11cdfd7e3e68e1d741b53649b6dc6ff685b0af5cfaa67bb62423b0f1e569f602a97";
    // 公钥指数E(十六进制)
    private static final String EXPONENT = "10001";

    /**
     * 由模数N和指数E生成公钥，失败时返回null
     */
    public static RSAPublicKey getPublicKeyByEN() {
        try {
            // Both constants are parsed as base-16 digits, not decimal.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(MODULUS, 16), new BigInteger(EXPONENT, 16));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密Base64文本，返回UTF-8字符串
     */
    public static String decrypt(String data, RSAPublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_MODE);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // The Base64 text is decoded to bytes first, and PKCS#1 padding is stripped by doFinal
        // before the bytes become a string.
        return new String(cipher.doFinal(Base64.decode(data)), "UTF-8");
    }
}
