/*
 * Builds one upload request from a parameter map and hands it to an UploadManager queue.
 * startUpload creates a fresh RequestConfig. doUpload fills it with a multipart body for the
 * "fragment" action, or with a name/value list when the map holds a "meta" value. prepareUrl
 * decides proxy use from the network type, and the config is then enqueued. The
 * UploadCallbackAdapter set as listener writes the parsed reply or an error object into result,
 * which getErrorCode reads. requestConfig is shared by these methods, so prepareUrl, doUpload and
 * reset expect startUpload to have run first.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.tencent.android.talk.log.Logger;
import com.tencent.teg.util.ConstantUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

    /**
     * Read once when the class loads; getUploadUrl falls back to a built-in address when this is
     * null or empty.
     */
    private static final String uploadUrl = ConstantUtil.INSTANTCE.getUpPicUrl();

    /**
     * Queue that receives the finished config in doUpload and that reset cancels against.
     */
    public UploadManager netManager = null;
    private RequestConfig requestConfig = null;
    private Context context;
    /** 请求参数是否强制传递 **/
    private boolean forceParams = false;
    boolean finished = false;
    /**
     * Image bytes for a fragment upload, sent as the part named "content" and cleared once added,
     * so each setImageData covers one fragment request.
     */
    private byte[] imageData;
    /**
     * Reply of the last request, written by UploadCallbackAdapter; null until a reply arrives.
     */
    JSONObject result;

    public BaseRequest(Context context) {
        netManager = UploadManager.create(context);
        this.context = context;
    }

    public void startUpload(ResponseListener listener, boolean mainThreadResponse) {

        requestConfig = new RequestConfig();

        // Starts empty; prepareParams is the hook through which a subclass fills it before
        // doUpload builds the body.
        Map paramMap = new HashMap();

        // Only the false case reaches doUpload; with true the config is created and nothing is
        // enqueued.
        if (!mainThreadResponse) {
            doUpload(paramMap, listener);
        }

    }

    /**
     * No effect here; doUpload calls it first so an override can add keys, including "/action".
     */
    public void prepareParams(Map params) {

    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * 判断是否请求的参数不是用K-V方式传递
     */
    private boolean hasMetaValue(Map params) {
        // Checks the map's values, not its keys, for the string "meta", so it is true when
        // "/action" maps to "meta".
        return params.containsValue("meta");
    }

    /**
     * 构建字符串参数列表
     * @param params 字符串参数表
     */
    private ArrayList buildParamList(Map params) {
        ArrayList paramsList = new ArrayList();
        // Copies each entry except "/action" whose value is non-empty into a name/value pair,
        // dropping keys with empty or null values; values must be Strings or the cast fails.
        for (Iterator it = params.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!key.equals("/action") && !TextUtils.isEmpty((CharSequence) params.get(key))) {
                Logger.info("XGUploadLog", "login paramsList = key = "
                        + key + " value = " + (String) params.get(key));
                paramsList.add(new BasicNameValuePair(key,
                        (String) params.get(key)));
            }
        }
        String action = (String) params.get("/action");
        // Empties the caller's map and puts back only "/action", so getUploadUrl can still read
        // the action. Example: {"/action":"meta","a":"1","b":""} yields a list holding a=1 and
        // leaves {"/action":"meta"}.
        params.clear();
        // put the metavalue to params
        if (!TextUtils.isEmpty(action))
            params.put("/action", action);
        return paramsList;
    }

    /**
     * 获取上报地址
     * @param params 参数Map
     * @return 依据不同的case返回不同的URL
     */
    private String getUploadUrl(Map params) {
        String url = "";
        String action = (String) params.get("/action");
        if (!TextUtils.isEmpty(action)) {
            // Only the "fragment" and "meta" actions get an address; any other or missing action
            // yields the empty string.
            if (action.equals("fragment") || action.equals("meta")) {
                if (uploadUrl == null || TextUtils.isEmpty(uploadUrl)) {
                    url = "http://uploads.example/upload";
                } else {
                    url = uploadUrl;
                }

            }
        }
        return url;
    }

    /**
     * 准备好要上传的URL
     */
    public String prepareUrl(Map params) {
        String url = getUploadUrl(params);
        // getNetworkType returns an APN name or the empty string, never null, so equals can be
        // called on it directly.
        String curNetWorkType = ProxyHttpClient.getNetworkType(context);
        if (curNetWorkType.equals("cmwap") || curNetWorkType.equals("ctwap")
                || curNetWorkType.equals("uniwap") || curNetWorkType.equals("3gwap")) {
            String defaultHost = Proxy.getDefaultHost();
            int defaultPort = Proxy.getDefaultPort();
            // A WAP-type network still goes direct when the system reports no proxy host or port
            // -1.
            if (TextUtils.isEmpty(defaultHost) || defaultPort == -1) {
                requestConfig.setUseProxy(false);
            } else {
                requestConfig.setUseProxy(true);
            }
        } else {
            if (requestConfig != null)
                requestConfig.setUseProxy(false);
        }
        return url;
    }

    public void reset() {
        netManager.cancel(requestConfig);
    }

    /**
     * 构造标准化的错误状态
     */
    JSONObject buildErrorJson(String err, String errorCode) {
        // JSON errors are ignored; a null err or errorCode makes put drop that key instead of
        // storing it.
        JSONObject o = new JSONObject();
        try {
            o.put("errorCode", errorCode);
            o.put("errorMsg", err);
        } catch (JSONException e1) {
        }
        return o;
    }

    protected void doUpload(Map params, ResponseListener listener) {
        prepareParams(params);
        /** 处理分片 **/
        if (params.containsKey("/action") && ((String) params.get("/action")).equals("fragment")) {
            requestConfig.setEnabled(false);
            setImageData(imageData);
            MultipartEntity entity = null;
            try {
                entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (imageData != null && imageData.length != 0) {
                    InputStreamBody inputStreamBody = new InputStreamBody(new ByteArrayInputStream(
                            imageData), "abc.png");
                    entity.addPart("content", inputStreamBody);
                    // Cleared after it is added, so a later doUpload does not resend the same
                    // bytes without another setImageData.
                    imageData = null;
                }
                List<String> paramsKeyList = new ArrayList<String>();
                for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                    String field = (String) iter.next();
                    // Keys containing "/action" stay out of the body and in the map so
                    // getUploadUrl can still read them.
                    if (field.contains("/action")) {

                    } else {
                        entity.addPart(field, new StringBody((String) params.get(field), Charset
                                .forName("UTF-8")));
                        paramsKeyList.add(field);
                    }
                }
                // Removal runs after the loop so the key set is not changed while it is being
                // iterated.
                for (String field : paramsKeyList) {
                    params.remove(field);
                }
                // With no string parts the entity is not used, even if it holds the image; the
                // config instead gets a list built from what is left in the map.
                if (paramsKeyList.size() > 0)
                    requestConfig.setEntity(entity);
                else
                    requestConfig.setParamList(buildParamList(params));
            } catch (Exception e) {
            }
        }

        /** 如果携带meta值，则只提取键值对用于上报 **/
        if (hasMetaValue(params)) {
            // A "meta" action lands here; buildParamList also strips the map down to "/action".
            requestConfig.setEnabled(false);
            requestConfig.setParamList(buildParamList(params));
        }

        if (forceParams) {
            requestConfig.setEnabled(false);
            requestConfig.setParamList(buildParamList(params));
        }

        // prepareUrl and getUploadUrl both read "/action", which the steps above keep in the map.
        String url = this.prepareUrl(params);

        // The upload address doubles as the tag, and the file name is empty.
        requestConfig.setUploadInfo(url, "", getUploadUrl(params));

        // The adapter fills result before it notifies listener.
        requestConfig.setListener(new UploadCallbackAdapter(this, listener));

        netManager.enqueue(requestConfig);
    }

    /**
     * JSONObject.NULL.equals also matches a plain null, so with no reply yet this gives "-1".
     * getString throws on a missing "errorCode", which the catch also turns into "-1". Example:
     * {"errorCode":"0"} returns "0".
     */
    public String getErrorCode() {
        try {
            if (JSONObject.NULL.equals(result) || TextUtils.isEmpty(result.getString("errorCode"))
                    || result.getString("errorCode") == null)
                return "-1";
        } catch (JSONException e1) {
            e1.printStackTrace();
            return "-1";
        }
        return result.optString("errorCode");
    }

    /**
     * Hook called by UploadCallbackAdapter with the parsed reply before the listener is notified;
     * empty here.
     */
    protected void onResult(JSONObject result) {
    }

}
