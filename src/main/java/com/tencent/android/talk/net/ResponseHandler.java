/*
 * Runs on the uploader's handler thread for each completed request. It checks the request's error
 * code first and then the server ret code, and decides whether to stop, retry later, resend a
 * slice, resend the meta or report progress. All state it changes is reached through the
 * UploadCallback: the uploader's finished, retryScheduled, retryCount and slice counters, the
 * shared request, and the image map.
 */
package com.tencent.android.talk.net;

import android.os.Handler;

import com.tencent.android.talk.log.Logger;

import org.json.JSONObject;

class ResponseHandler implements Runnable{
	
	final UploadCallback callback;
	ResponseHandler(UploadCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {		
		try{
			// Any exception while reading the code drops this response without notifying the
			// listener.
			int result = Integer.valueOf(callback.request.getErrorCode());
			Logger.log("XGUploadLog", "errcode = "+result);
			
			if(callback.uploader.finished){
				return;
			}
			
			if (result == -1) {
				callback.request.reset();
				callback.uploader.finished = true;
				callback.listener.onError(result);
				return;
			} else if (result == 9527 || result == 9528 || result == 9526 || result == 9529) {
				// 网络错误：超过重试次数则失败，否则延迟重试
				if(callback.uploader.retryCount > 5){
					callback.uploader.finished = true;
					callback.request.reset();
					callback.listener.onError(result);
					return;
				}
				if(!callback.uploader.retryScheduled){
					callback.uploader.retryScheduled = true;
					Handler h = new Handler();
					
					h.postDelayed(new RetryTask(this), 3000);
				}
				return;
			}				
		} catch(Exception e){
			return;
		}
		
		int code = callback.request.getRetCode();
		
		switch(code){
		case 10000:	
			if(!callback.uploader.finished){
				callback.uploader.completedSlices ++;
				if(callback.uploader.completedSlices != 0 && callback.uploader.totalSlices != 0){
					// The check admits any value up to 100, so 5 of 12 slices reports 41.
					int progress = callback.uploader.completedSlices * 100 / callback.uploader.totalSlices;
					if(progress < 100 || (progress >= 100 && progress == 100)){
						callback.listener.onProgress(progress);
					}
				}
			}	
			break;
		case 10001: {
			
			SliceEntry failedEntry = callback.request.getFailedEntry();
			String failedKey = failedEntry.getPicMD5();
			int failedSliceIndex = failedEntry.getIndex();

			// Resends the slice that PicUploadRequest recorded for the 10001 reply. Counting from
			// 0, six resends happen before the next 10001 fails the upload.
			if(callback.uploader.retryCount > 5){
				callback.uploader.finished = true;
				callback.request.reset();				
				callback.listener.onError(code);			
				return;
			}
			
			callback.uploader.retryCount = callback.uploader.retryCount + 1;
			callback.uploader.sendRequest("fragment", failedKey, failedSliceIndex,"", callback.listener, callback.request,callback.picMap);
			break;
		}
		case 10002:
			break;
		case 10006: // 已收到的分片

			JSONObject result1 = callback.request.getReceivedFragments();
			if (result1 != null) {
				// markSuccessSlices rebuilds the sent flags and resends the slices the server
				// lacks.
				callback.uploader.markSuccessSlices(result1, callback.picMap,callback.listener,callback.request);
			}
			break;
		case 10007:
			// 重新发送meta
			String info = callback.uploader.buildMetaJson(callback.picMap);
			callback.uploader.sendRequest("meta", callback.path, -1, info, callback.listener,callback.request,callback.picMap);
			break;
		case 10012:								
			// Ends the upload successfully with the server's extra. Setting retryScheduled keeps
			// the default branch from posting a retry afterwards.
			callback.uploader.finished = true;
			callback.uploader.retryScheduled = true;
			callback.request.reset();
			callback.listener.onResult(callback.request.extra);
			break;
		default:
			// Any other code fails after more than 5 retries; otherwise it schedules at most one
			// DefaultRetryTask, to run 3000 ms later.
			if(callback.uploader.retryCount > 5){
				callback.uploader.finished = true;
				callback.request.reset();				
				callback.listener.onError(code);			
				return;
			}
			
			if(!callback.uploader.retryScheduled){				
				callback.uploader.retryScheduled = true;
				Handler h1 = new Handler();
				
				h1.postDelayed(new DefaultRetryTask(this), 3000);
			}
			
			break;
		}	
	}

}
