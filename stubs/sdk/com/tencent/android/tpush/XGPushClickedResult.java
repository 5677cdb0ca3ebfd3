// Stand-in for the XG push SDK's XGPushClickedResult: the result handed to
// onNotifactionClickedResult when a notification is clicked. The project reads none of its members,
// so it has none.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    XGPushClickedResult() {
    }
}
