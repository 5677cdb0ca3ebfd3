package top.talvenia.tourist.model.api.response;

/**
 * 取消订单
 *
 */
public class CancelOrderResponse extends BaseResponse {
}
