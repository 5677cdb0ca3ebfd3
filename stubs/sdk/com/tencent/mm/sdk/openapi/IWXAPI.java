// Stand-in for the WeChat (old) SDK's IWXAPI: registerApp succeeds; sendReq answers as if WeChat
// were not installed (returns false) and keeps the request in the static field lastReq.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {

    public static volatile SendMessageToWX.Req lastReq;

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        lastReq = req;
        return false;
    }
}
