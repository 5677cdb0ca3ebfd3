/*
 * Hands out one lazily created Http shared by all callers.
 */
package top.talvenia.tourist.model.api.http;

public class HttpHelper {
    private static Http mHttpHelper = null;

    private HttpHelper(){
        if(mHttpHelper == null) {
            mHttpHelper = new Http();
        }
    }

    /**
     * The method lock and the inner block both lock HttpHelper.class.
     */
    public static synchronized Http getInstance() {
        if(mHttpHelper == null) {
            synchronized (HttpHelper.class) {
                if(mHttpHelper == null) {
                    mHttpHelper = new Http();
                }
            }
        }
        return mHttpHelper;
    }
}
