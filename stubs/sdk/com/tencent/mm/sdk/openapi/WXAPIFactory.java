// Stand-in for the WeChat (old) SDK's WXAPIFactory: hands out an IWXAPI for the given app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * All arguments are ignored, so no signature check is made, which the SDK does when
     * checkSignature is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI();
    }
}
