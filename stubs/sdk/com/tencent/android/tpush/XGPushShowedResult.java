// Stand-in for the XG push SDK's XGPushShowedResult: the result handed to onNotifactionShowedResult
// when a notification is shown. The project reads none of its members, so it has none.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    XGPushShowedResult() {
    }
}
