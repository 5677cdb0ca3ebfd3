// Stand-in for the old Aliyun OSS SDK's OSSToolKit: generateToken signs the request text with
// HMAC-SHA1 under the secret key and answers "OSS <accessKey>:<Base64 signature>".
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            // 空密钥无法签名: SecretKeySpec 抛出 IllegalArgumentException
            mac.init(new SecretKeySpec((secretKey == null ? "" : secretKey).getBytes(utf8), "HmacSHA1"));
            byte[] signature = mac.doFinal(content.getBytes(utf8));
            return "OSS " + accessKey + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
