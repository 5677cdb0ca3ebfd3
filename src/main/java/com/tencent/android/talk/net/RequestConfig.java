/*
 * Mutable description of one upload that BaseRequest fills and UploadManager consumes. It holds
 * the target URL, file name, tag, proxy flag, either a prepared HTTP entity or a name/value list,
 * and the ResultListener to call with the outcome. Every field is public, so any code holding a
 * config can change it, even after it is queued.
 */
package com.tencent.android.talk.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class RequestConfig {
    public URL url = null;
    public String fileName = "";
    public String tag = "";
    public ResultListener callback;
    public boolean useProxy = false;
    public int retryCount = 0;
    public HttpEntity entity = null;
    public ArrayList paramList = null;
    public String userAgent = "";
    public String onlineHost = "";

    /**
     * Starts true; BaseRequest sets it false on each of its body-building paths.
     */
    public boolean enabled = true;

    public void setListener(ResultListener listener) {
        this.callback = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParamList(ArrayList list) {
        paramList = list;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setUseProxy(boolean use) {
        useProxy = use;
    }

    /**
     * A malformed url, the empty string included, is only printed; url keeps its old value while
     * fileName and tag are still updated.
     */
    public void setUploadInfo(String url, String fileName, String tag) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.fileName = fileName;
        this.tag = tag;
    }
}
