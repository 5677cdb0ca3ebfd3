/*
 * Order list payload, with a toString that writes each order on its own line.
 */
package top.talvenia.tourist.model.api.response;

import java.util.ArrayList;

/**
 * data
 *
 */
public class OrdersResponseData {
	private ArrayList<OrdersResponseDataOrderInfo> orderlist;

	public ArrayList<OrdersResponseDataOrderInfo> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<OrdersResponseDataOrderInfo> orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public String toString() {
		// A null or empty list gives "", and a null entry still adds a bare newline; two orders
		// give "\norder Info:..." twice in a row.
		StringBuilder sb = new StringBuilder();
		if (orderlist != null && !orderlist.isEmpty()) {
			for (OrdersResponseDataOrderInfo orderInfo : orderlist) {
				sb.append("\n");
				if (orderInfo != null) {
					sb.append("order Info").append(":").append(orderInfo.toString());
				}
			}
		}
		return sb.toString();
	}
}
