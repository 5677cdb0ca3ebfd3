/*
 * Shared HTTP plumbing for the API classes: one Gson instance with HTML escaping turned off, an
 * asynchronous and a synchronous loopj client, and two JSON response handler bases. asyncPost
 * turns any object into a UTF-8 JSON body with that Gson and posts it as application/json, while
 * synImageUpLoad posts form params through the synchronous client. MyJsonHttpResponseHandler keeps
 * the last JSONObject reply for later reading. MyAsyncJsonHttpResponseHandler only logs replies
 * and shows a toast on each failure through the context it holds.
 */
package top.talvenia.tourist.model.api.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.talvenia.tourist.model.api.params.BaseAesParams;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

public class HttpBase {

    public static final String LOG_TAG = HttpBase.class.getSimpleName();

    protected static final String HTTP_CONTENT_TYPE_JSON = "application/json";

    /**
     * Created in the constructor and used by subclasses for both request bodies and reply parsing;
     * with HTML escaping off, characters such as < and = stay literal in the JSON.
     */
    protected Gson mGson = null;

    /**
     * One client of each kind per HttpBase instance; the async one serves asyncPost, the sync one
     * only synImageUpLoad.
     */
    private AsyncHttpClient mAsyncClient;

    private SyncHttpClient mSyncClient;

    public HttpBase() {
        mGson = new GsonBuilder().disableHtmlEscaping().create();
        mAsyncClient = new AsyncHttpClient();
        mSyncClient = new SyncHttpClient();
    }

    public void asyncPost(Context context, String url, Object jsonObj, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        HttpEntity entity = null;

        // A null object, or an exception while serializing, leaves entity null, and the post below
        // is still made with that null entity.
        if (jsonObj != null) {
            try {
                // Encrypted envelopes get extra logging of the raw data field and of the full JSON
                // being sent.
                if (jsonObj instanceof BaseAesParams) {
                    LogU.d(LOG_TAG, "aes src data is:" + ((BaseAesParams)jsonObj).getData());
                    LogU.d(LOG_TAG, "aes last data is:" + mGson.toJson(jsonObj));
                }

                // The charset argument encodes the body as UTF-8 regardless of the platform
                // default.
                entity = new StringEntity(mGson.toJson(jsonObj), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns at once; results arrive later through the handler's callbacks.
        mAsyncClient.post(context,
                url,
                entity,
                HTTP_CONTENT_TYPE_JSON,
                asyncHttpResponseHandler);
    }

    /**
     * SyncHttpClient runs the request on the calling thread, so this call blocks until the
     * handler's callbacks have run.
     */
    public void synImageUpLoad(Context context, String url, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler){
        mSyncClient.post(context, url, params, asyncHttpResponseHandler);
    }

    public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
        /**
         * Stays null until a JSONObject success arrives; array, string and failure replies leave
         * it unchanged.
         */
        JSONObject result = null;

        public JSONObject getResult(){
            return this.result;
        }

        /**
         * Each failure overload calls super first, then logs the status code and prints the
         * throwable's stack trace; none of them touches result.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse){
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
        }
        @Override
        // when the data is not the json format
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
            super.onFailure(statusCode, headers, responseString, throwable);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
        }

        /**
         * Only this overload records the reply, so getResult returns the object from the latest
         * JSONObject success.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response){
            this.result = response;
            LogU.d(HttpBase.LOG_TAG, "服务器ugnix返回的状态码：" + statusCode);
            LogU.d(HttpBase.LOG_TAG, response.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response){
            // Null or empty arrays skip the loop and only the status line is logged; a
            // JSONException on one element prints its trace and the loop moves on.
            if(null != response && response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        LogU.d(HttpBase.LOG_TAG,jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogU.d(HttpBase.LOG_TAG, "返回的是JSONArray response的数据：" + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response){
            LogU.d(HttpBase.LOG_TAG, "返回的是String的数据：" + statusCode);
        }
    }

    // async JSON response handler that toasts on failure
    public class MyAsyncJsonHttpResponseHandler extends  JsonHttpResponseHandler {

        /**
         * Needed to show the failure toasts; held for the handler's lifetime.
         */
        private Context mContext;

        /**
         * Keeps the context used to show failure toasts.
         *
         */
        public MyAsyncJsonHttpResponseHandler(Context context) {
            mContext = context;
        }

        /**
         * Same logging as the failures of MyJsonHttpResponseHandler, plus a toast with the status
         * code, for each of the three failure shapes.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse){
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
            showHttpError(statusCode);
        }

        @Override
        // when the data is not the json format
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
            super.onFailure(statusCode, headers, responseString, throwable);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
            showHttpError(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogU.e(MyJsonHttpResponseHandler.class.getSimpleName(), "返回数据失败，检查下服务器：" + statusCode);
            throwable.printStackTrace();
            showHttpError(statusCode);
        }

        /**
         * Success overloads only log; subclasses such as the one in Http override them to use the
         * data.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response){
            LogU.d(HttpBase.LOG_TAG, "服务器ugnix返回的状态码：" + statusCode);
            LogU.d(HttpBase.LOG_TAG, response.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response){
            if(null != response && response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        LogU.d(HttpBase.LOG_TAG,jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogU.d(HttpBase.LOG_TAG, "返回的是JSONArray response的数据：" + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response){
            LogU.d(HttpBase.LOG_TAG, "返回的是String的数据：" + statusCode);
        }

        /**
         * Shared by the three failure overloads so each failure toast uses the same tag and
         * context.
         */
        private void showHttpError(int statusCode) {
            ToastUtil.showHttpReqFailToast(mContext, HttpBase.LOG_TAG, statusCode);
        }
    }
}
