package top.talvenia.tourist.utils;

import java.util.Locale;

/**
 * 显示用的数据转换
 */
public class ConvertUtils {

    /**
     * 导游平均分，保留1位小数；无评分时默认5分(同DataParser)
     */
    public static float convertGuideScore(int scoreSum, int scoreNum) {
        if (scoreNum != 0 && scoreSum != 0) {
            return Float.valueOf(String.format(Locale.US, "%.1f", scoreSum * 1.0f / scoreNum));
        }
        return 5.0f;
    }

    /**
     * 优惠券类型，1为旅游券，其他为满赠券
     */
    public static String convertCouponType(int type) {
        if (type == 1) {
            return "旅游券";
        } else {
            return "满赠券";
        }
    }
}
