/*
 * Callback taking a success flag and the raw reply text, which on failure becomes the error code.
 */
package com.tencent.android.talk.net;

public interface ResultListener {
    public void onResult(boolean result, String data);
}
