// Stand-in for the WeChat (old) SDK's WXWebpageObject: the web page a share points to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
