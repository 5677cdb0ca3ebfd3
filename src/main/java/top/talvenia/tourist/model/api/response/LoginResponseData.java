/*
 * Login result: a session ticket string and the logged-in user record.
 */
package top.talvenia.tourist.model.api.response;

/**
 * data
 *
 */
public class LoginResponseData {
	private String ticket;

	private LoginResponseDataUserInfo user;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public LoginResponseDataUserInfo getUser() {
		return user;
	}

	public void setUser(LoginResponseDataUserInfo user) {
		this.user = user;
	}

	/**
	 * Each part goes on its own labelled line; the user line is skipped when user is null, and a
	 * null ticket prints as "null". For example, ticket "t" with no user gives "\nticket:t".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nticket").append(":").append(ticket);
		if (user != null) {
			sb.append("\nuser").append(":").append(user.toString());
		}
		return sb.toString();
	}
}
