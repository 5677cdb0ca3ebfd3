/*
 * Encrypts an orders request, posts it, and decrypts the reply. getOrdersAes sets the url field on
 * the params, serializes them with the inherited Gson, and pads the JSON to a multiple of 16
 * characters. It then AES-encrypts the JSON with the CommonVar key, Base64-encodes it into a
 * BaseAesParams envelope and posts that to /sec/main. The anonymous handler reverses Base64 and
 * AES on the reply's data field with the same key.
 */
package top.talvenia.tourist.model.api.http;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONObject;

import top.talvenia.tourist.Constant;
import top.talvenia.tourist.crypt.helper.AESHelper;
import top.talvenia.tourist.crypt.utils.Base64;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.params.BaseAesParams;
import top.talvenia.tourist.model.api.params.GetOrdersParams;
import top.talvenia.tourist.model.api.response.OrdersResponseAes;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

public class Http extends HttpBase {

    private static final String LOG_TAG = Http.class.getSimpleName();

    public void getOrdersAes(final Context context, GetOrdersParams params) {

        LogU.d(LOG_TAG, "enter getOrdersAes");

        String url = Constant.API_ROOT + "/sec/main";
        MyAsyncJsonHttpResponseHandler myAsyncJsonHttpResponseHandler = new MyAsyncJsonHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // 当有数据的时候继续进行Json解析
                    try {
                        LogU.d(Http.LOG_TAG, response.toString());
                        // Parse, Base64 and AES errors all land in the catch below, which prints
                        // the trace and shows a toast only when debug logging is on.
                        final OrdersResponseAes ordersResponseAes = mGson.fromJson(response.toString(), OrdersResponseAes.class);
                        String resultDecode = ordersResponseAes.getData();
                        ordersResponseAes.getData();
                        LogU.d(Http.LOG_TAG, "aesd src response:" + resultDecode);
                        byte[] decodedBytes = Base64.decode(resultDecode);
                        LogU.d(Http.LOG_TAG,"aesd base64 decode" + decodedBytes.length);
                        resultDecode = AESHelper.decrypt(decodedBytes, CommonVar.getInstance().getAesKey());
                        LogU.d(Http.LOG_TAG,"aesd aes decode" + resultDecode);

                    } catch (Exception e) {
                        if (LogU.IS_DEBUG_LOG) {
                            ToastUtil.showGsonError(context);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A null reply is treated as a failure and toasted with its status code.
                    ToastUtil.showHttpReqFailToast(context, Http.LOG_TAG, statusCode);
                }

                LogU.d(Http.LOG_TAG, "exit getOrdersAes");
            }
        };

        BaseAesParams aesParams = new BaseAesParams();
        aesParams.setPhone(SettingUtil.getUserId(context));
        aesParams.setVer(CommonVar.getInstance().getAesKeyVer());
        // 代表url后面接的是url
        params.setUrl("/api/user/get_orders");
        // The url is set before this serialization so it travels inside the encrypted payload.
        String natureJsonStr = mGson.toJson(params).toString();

        LogU.d(LOG_TAG, "aes, natureJsonStr length1 is:" + natureJsonStr.length());
        // Example: 37 characters gives 37 % 16 = 5, so 11 spaces are appended to reach 48; a
        // length already divisible by 16 gets no padding.
        if(null != natureJsonStr && natureJsonStr.length() % 16 != 0) {
            int addBlock = natureJsonStr.length() % 16;
            for(int i = 0; i < (16 - addBlock); i++) {
                natureJsonStr += " ";
            }
        }

        LogU.d(LOG_TAG, "aes, natureJsonStr  is:" + natureJsonStr);
        LogU.d(LOG_TAG, "aes, natureJsonStr length 2 is:" + natureJsonStr.length());

        // This is the same CommonVar key the reply handler decrypts with; the envelope's version
        // field comes from the same CommonVar.
        byte[] dataBytes = AESHelper.encrypt(natureJsonStr, CommonVar.getInstance().getAesKey());
        String data = Base64.encode(dataBytes);

        LogU.d(LOG_TAG, "aes real data is:" + data);

        aesParams.setData(data);

        asyncPost(context, url, aesParams, myAsyncJsonHttpResponseHandler);


    }
}
