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
            // and every '+' becomes %2B.
            str = URLEncoder.encode(str, "UTF-8").replaceAll("\\*", "%2A")
                    .replaceAll("\\+", "%2B");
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
            // Only the upper-case %2A and %2B are mapped back to '*' and '+' before URLDecoder
            // runs, and URLDecoder then treats '+' as a space.
            paramString = paramString.replaceAll("%2A", "*").replaceAll("%2B", "\\+");
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

}
