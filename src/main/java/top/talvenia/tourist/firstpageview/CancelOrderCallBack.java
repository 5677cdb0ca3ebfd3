/*
 * Callback with one method, invoked when an order is cancelled.
 */
package top.talvenia.tourist.firstpageview;

public interface CancelOrderCallBack
{
    public void cancelCallBack();
}
