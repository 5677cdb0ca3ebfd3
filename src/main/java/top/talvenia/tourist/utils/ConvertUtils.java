/*
 * Display conversions: the average guide score, and a coupon type int mapped to its label.
 */
package top.talvenia.tourist.utils;

import top.talvenia.tourist.model.api.DataParser;

/**
 * 显示用的数据转换
 */
public class ConvertUtils {

    /**
     * 导游平均分，保留1位小数；无评分时默认5分
     */
    public static float convertGuideScore(int scoreSum, int scoreNum) {
        // Delegates to DataParser, so the score is computed in one shared place.
        return DataParser.convertScore(scoreSum, scoreNum);
    }

    /**
     * 优惠券类型，1为旅游券，其他为满赠券
     */
    public static String convertCouponType(int type) {
        // Any value other than 1, including 0, gets the second label.
        if (type == 1) {
            return "旅游券";
        } else {
            return "满赠券";
        }
    }
}
