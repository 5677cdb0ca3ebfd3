/*
 * Single-method callback that receives the item a filter list selected.
 */
package top.talvenia.tourist.filter;

public interface SelectCallBack<T> {
    void callback(T item);
}
