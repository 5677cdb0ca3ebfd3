/*
 * Completion callback with no data; the outcome is read from BaseRequest's result afterwards.
 */
package com.tencent.android.talk.net;

public interface ResponseListener {
    public void onCompleted();
}
