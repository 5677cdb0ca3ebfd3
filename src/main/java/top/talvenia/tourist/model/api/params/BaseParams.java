/*
 * Base class for request parameter objects, which takes the session ticket when the object is
 * built by concatenating CommonVar's ticket with its login version.
 */
package top.talvenia.tourist.model.api.params;

import top.talvenia.tourist.model.CommonVar;

public class BaseParams {
	private String ticket;

	public BaseParams() {
		// This runs only in the constructor, so an object built before a new login keeps its old
		// ticket unless setTicket replaces it.
		ticket = CommonVar.getInstance().getTicket() + CommonVar.getInstance().getLoginVersion();
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
