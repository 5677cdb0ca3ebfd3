package top.talvenia.tourist.model.order;

/**
 * 各种状态常量
 */

public class Constants {
    // 导游信息查询成功
    public final static int BOOK_GUIDE_SUCESS = 0;
    // 取消预定
    public final static int CANCEL_ORDER = 2;

    // 预定，即为开始code
    public final static int START_ORDER = 1;

    // 下单成功，等待支付
    public final static int END_ORDER = 3;

    // 下单成功，已支付
    public final static int ORDER_PAYED = 4;

    // 状态未知
    public final static int ORDER_UNKOWN = -1;
}
