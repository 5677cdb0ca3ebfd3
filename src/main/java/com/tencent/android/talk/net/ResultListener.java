package com.tencent.android.talk.net;

/**
 * result reports success; on failure, UploadCallbackAdapter treats data as the error code.
 */
public interface ResultListener {
    public void onComplete(boolean result, String data);
}
