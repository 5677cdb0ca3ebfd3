package com.tencent.android.talk.net;

/**
 * Callbacks for upload progress, the final result text and an integer error code.
 */
public interface UploadListener {
    public void onProgress(int progress);

    public void onResult(String result);

    public void onError(int errorCode);

}
