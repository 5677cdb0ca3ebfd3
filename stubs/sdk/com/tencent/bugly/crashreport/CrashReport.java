// Stand-in for the Bugly crash-report SDK's CrashReport: initCrashReport accepts the call; no crash
// is reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
