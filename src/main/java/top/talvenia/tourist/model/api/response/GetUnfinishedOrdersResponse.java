package top.talvenia.tourist.model.api.response;

/**
 * 获取还没完成的订单
 *
 */
public class GetUnfinishedOrdersResponse extends OrdersResponse {
}
