// Stand-in for the MTA statistics SDK's StatConfig: accepts the settings and keeps nothing.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setInstallChannel(Context context, String channel) {
    }

    public static void setSessionTimoutMillis(int millis) {
    }
}
