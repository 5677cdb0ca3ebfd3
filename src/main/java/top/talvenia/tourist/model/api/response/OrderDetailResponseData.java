package top.talvenia.tourist.model.api.response;

/**
 * orderinfo
 *
 */
public class OrderDetailResponseData extends OrdersResponseDataOrderInfo {
}
