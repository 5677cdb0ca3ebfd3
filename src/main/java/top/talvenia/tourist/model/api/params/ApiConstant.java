/*
 * Paging constants: a start offset of zero, a page length of ten, and a length of one for
 * unfinished orders.
 */
package top.talvenia.tourist.model.api.params;

public class ApiConstant {
	public static final int COMMON_PAGE_LENGTH = 10;
	public static final int COMMON_START = 0;
	public static final int UNFINISH_ORDER_LENGTH = 1;
}
