// Stand-in for the MTA statistics SDK's StatService: starting the service and custom events send
// nothing anywhere and keep nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    /**
     * Never throws here; the SDK throws MtaSDkException when the service fails to start.
     */
    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
    }

    public static void trackCustomEvent(Context context, String eventId) {
    }
}
