package top.talvenia.tourist.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码工具类
 */
public class UrlEncodeUtil {

    /**
     * Null or empty input gives an empty string, and so does any exception thrown while encoding.
     */
    public static String toURLEncoded(String paramString) {
        String result = "";
        if (null == paramString || "".equals(paramString)) {
            return result;
        }
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            String str = new String(paramString.getBytes(), "UTF-8");
            // URLEncoder leaves '*' as is and turns spaces into '+'. Afterwards, '*' becomes %2A
            // and every '+' (a space) becomes %20.
            str = URLEncoder.encode(str, "UTF-8").replaceAll("\\*", "%2A")
                    .replaceAll("\\+", "%20");
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    public static String toURLDecoded(String paramString) {
        String result = "";
        if (null == paramString || "".equals(paramString)) {
            return result;
        }

        try {
            // Only the upper-case %2A is mapped back to '*' before URLDecoder runs; %2B is left
            // for URLDecoder to turn into '+', and URLDecoder treats a bare '+' as a space.
            paramString = paramString.replaceAll("%2A", "*");
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

}
