/*
 * Shared response shape for order requests: BaseResponse fields plus data, an OrdersResponseData
 * with the order list. GetUnfinishedOrdersResponse extends it without adding fields.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 有关订单相关的应答都在这里
 *
 */
public class OrdersResponse extends BaseResponse {

	private OrdersResponseData data;

	public OrdersResponseData getData() {
		return data;
	}

	public void setData(OrdersResponseData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "OrdersResponse{" +
				"data=" + data +
				'}';
	}
}
