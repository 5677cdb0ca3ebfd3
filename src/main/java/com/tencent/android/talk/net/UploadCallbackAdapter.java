/*
 * Turns the low-level ResultListener callback into BaseRequest state. It stores a parsed JSON
 * reply or an error object in the owner's result. For a parsed reply it calls the owner's onResult
 * hook, and in most cases it then fires the caller's ResponseListener.
 */
package com.tencent.android.talk.net;

import org.json.JSONException;
import org.json.JSONObject;

class UploadCallbackAdapter implements ResultListener {
    final BaseRequest owner;
    final ResponseListener callback;

    UploadCallbackAdapter(BaseRequest owner, ResponseListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean isSuccess, String data) {
        if (isSuccess) {
            if (data != null) {
                try {
                    owner.result = new JSONObject(data);
                    // A reply without errorCode counts as success and gets "0", which getErrorCode
                    // then returns.
                    if (!owner.result.has("errorCode")) {
                        owner.result.put("errorCode", String.valueOf(0));
                    }
                    owner.onResult(owner.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that does not parse becomes an error object with code -1 and a fixed
                    // message; onResult is skipped, but the listener still runs.
                    owner.result = owner.buildErrorJson(
                            "\u62b1\u6b49\uff0c\u60a8\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff0c\u518d\u8bd5\u8bd5\u5427",
                            "-1");
                }
            } else {
                // Same -1 error as above, and onResult is also skipped here.
                owner.result = owner.buildErrorJson(
                        "\u62b1\u6b49\uff0c\u60a8\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff0c\u518d\u8bd5\u8bd5\u5427",
                        "-1");
                // no callback when the response body is missing
                return;
            }
        } else {
            // On failure the reply text itself becomes errorCode, so getErrorCode returns it, or
            // "-1" when it is null or empty.
            owner.result = owner.buildErrorJson(
                    "\u62b1\u6b49\uff0c\u60a8\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff0c\u518d\u8bd5\u8bd5\u5427",
                    data);
        }
        if (callback != null)
            callback.onCompleted();
    }

}
