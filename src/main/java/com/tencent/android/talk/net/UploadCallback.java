/*
 * Holds the uploader, shared request, listener, image key and image map for one send. When the
 * request completes, it posts a ResponseHandler to the uploader's handler, so every response is
 * handled on that handler's thread.
 */
package com.tencent.android.talk.net;

import java.util.HashMap;

class UploadCallback implements ResponseListener{
	
	final PicUploader uploader;
	final PicUploadRequest request;
	final UploadListener listener;
	final String path;
	final HashMap picMap;
	
	UploadCallback(PicUploader uploader,
			PicUploadRequest request,
			UploadListener listener,
			String path,
			HashMap picMap){
		this.uploader = uploader;
		this.request = request;
		this.listener = listener;
		this.path = path;
		this.picMap = picMap;
	}

	@Override
	public void onCompleted() {	
		uploader.handler.post(new ResponseHandler(this));
	}
}
