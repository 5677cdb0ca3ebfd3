// Stand-in for the XG push SDK's XGPushRegisterResult: the result handed to onRegisterResult. The
// project reads none of its members, so it has none.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    XGPushRegisterResult() {
    }
}
