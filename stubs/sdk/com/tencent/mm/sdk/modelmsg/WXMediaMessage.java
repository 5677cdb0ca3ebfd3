// Stand-in for the WeChat (old) SDK's WXMediaMessage: title, description and thumbnail of a share,
// around the shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * Typed WXWebpageObject here; the SDK's field and constructor take any IMediaObject.
     */
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
