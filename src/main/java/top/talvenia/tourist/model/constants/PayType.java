/*
 * Maps a pay type int to its label. Any value other than 1, including 0 and negatives, gets the
 * second label.
 */
package top.talvenia.tourist.model.constants;

/**
 * 支付方式，1为微信，其他为支付宝
 */
public class PayType {

    public static String convertToText(int payType) {
        if (payType == 1) {
            return "微信支付";
        } else {
            return "支付宝支付";
        }
    }
}
