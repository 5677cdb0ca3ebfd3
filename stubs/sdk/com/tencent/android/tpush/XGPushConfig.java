// Stand-in for the XG push SDK's XGPushConfig: there is no push service to configure, so
// enableDebug accepts the call and does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debugMode) {
    }
}
