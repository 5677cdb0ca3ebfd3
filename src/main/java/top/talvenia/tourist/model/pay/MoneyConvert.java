/*
 * Converts integer amounts in cents into yuan, as a float or as formatted text.
 */
package top.talvenia.tourist.model.pay;

import java.util.Locale;

/**
 * 价格转换
 */

public class MoneyConvert {
    /**
     * 将分转元
     */
    public static float toYuan(int cent) {
        // Locale.US keeps the decimal point a dot so Float.valueOf can parse the text; 1234
        // becomes 12.34.
        return Float.valueOf(String.format(Locale.US, "%.2f", cent * 1.0f / 100.0F));
    }

    public static String toYuanStr(int cent) {
        float temp = cent * 1.0f/ 100.0F;
        String result = String.format("%.2f", temp);
        return result;
    }

    /**
     * 自动文本型转换, 若为整元，则不显示小数，否则保留一位小数
     */
    public static String toYuanAuto(int cent) {
        // Example: 1200 gives "12" and 1250 gives "12.5".
        return cent % 100 == 0 ? "" + cent / 100 : String.format("%.1f", cent * 1.0f / 100.f);
    }
}
