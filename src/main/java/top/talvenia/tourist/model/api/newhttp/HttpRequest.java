/*
 * Single shared client that posts JSON bodies through an async HTTP client and uploads images
 * through a blocking client. The request methods hand their HttpCallBack straight to the HTTP
 * library as the response handler. upLoadImage turns the blocking upload into a plain return value
 * by running it on the class's thread pool and waiting on the Future. downLoadImage and
 * readLocalFile only queue work on that same pool.
 */
package top.talvenia.tourist.model.api.newhttp;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import top.talvenia.tourist.crypt.helper.AESHelper;
import top.talvenia.tourist.model.api.params.BaseParams;
import top.talvenia.tourist.model.api.params.BaseSecretParams;
import top.talvenia.tourist.model.api.response.CirclePageResponse.UpLoadImageResponse;
import top.talvenia.tourist.utils.FileUtil;
import top.talvenia.tourist.utils.LogU;

public class HttpRequest {

	public static final String LOG_TAG = HttpRequest.class.getSimpleName();
	protected static final String HTTP_CONTENT_TYPE_JSON = "application/json";
	// 专门处理网络文件读写，采用独立线程池
	private ExecutorService mExecutor;
	protected Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private AsyncHttpClient mAsyncClient;
	private SyncHttpClient mSyncClient;
	private static HttpRequest INSTANCE;
	
	/**
	 * The instance is created lazily. The lock is taken only while INSTANCE is still null, and the
	 * second check stops two racing threads from each building a client.
	 */
	public static HttpRequest getInstance() {
		if(INSTANCE == null){
			synchronized (HttpRequest.class) {
				if(INSTANCE == null){
					INSTANCE = new HttpRequest();
				}
			}
		}
		return INSTANCE;
	}
	
	private HttpRequest(){
		mAsyncClient = new AsyncHttpClient();
		mSyncClient = new SyncHttpClient();
		// 2 * 60 * 1000 = 120000 ms, a two-minute timeout, applied only to the blocking upload
		// client.
		mSyncClient.setTimeout(2 * 60 * 1000);
		mExecutor = Executors.newCachedThreadPool();
	}
	
	/**
	 * A null jsonObj, or a serialisation failure, leaves entity null, and the post still goes out
	 * with no body.
	 */
	private void asyncPost(Context context, String url, Object jsonObj, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		HttpEntity entity = null;
		if (jsonObj != null) {
			try {
				LogU.d(LOG_TAG, "src params is:" + jsonObj.toString());
				entity = new StringEntity(mGson.toJson(jsonObj), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAsyncClient.post(context, url, entity, HTTP_CONTENT_TYPE_JSON, asyncHttpResponseHandler);
	}

	/**
	 * The whole params object is serialised, AES-encoded, and placed in the sec field of a
	 * BaseSecretParams. That wrapper is what gets sent. A null jsonObj still sends no body,
	 * because entity is only built when jsonObj is non-null.
	 */
	private void asyncPostWithAes(Context context, String url, Object jsonObj, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// add sec field
		String natureJsonStr = mGson.toJson(jsonObj).toString();
		BaseSecretParams params = getSecParams(natureJsonStr);

		HttpEntity entity = null;
		if (jsonObj != null) {
			try {
				LogU.d(LOG_TAG, "src params is:" + jsonObj.toString());
				entity = new StringEntity(mGson.toJson(params), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAsyncClient.post(context, url, entity, HTTP_CONTENT_TYPE_JSON, asyncHttpResponseHandler);
	}
	
	/**
	 * If encoding throws, sec is set to null and the request is still sent.
	 */
	private BaseSecretParams getSecParams(String jsonStr) {
		BaseSecretParams params = new BaseSecretParams();
		String result = null;
		try {
			result = AESHelper.aesEncode(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setSec(result);
		return params;
	}

	/**
	 * SyncHttpClient runs the request on the calling thread, so the handler's callbacks have fired
	 * by the time post returns.
	 */
	private void synImageUpLoad(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		mSyncClient.post(context, url, params, asyncHttpResponseHandler);
	}

	/**
	 * Like executorAsyncRequestWithAes, this sends the body AES-wrapped.
	 */
	public <T> void executorAsyncRequest(Context context, String url, BaseParams params, HttpCallBack<T> callBack) {
		asyncPostWithAes(context, url, params, callBack);
	}

	public <T> void executorAsyncRequestWithAes(Context context, String url, BaseParams params, HttpCallBack<T> callBack) {
		asyncPostWithAes(context, url, params, callBack);
	}		
	
	/**
	 * Blocks the calling thread. upLoadImage calls it only from a pool thread.
	 */
	public <T> void executorSyncImageUpLoad(Context context, String url, RequestParams params, HttpCallBack<T> callBack) {
		synImageUpLoad(context, url, params, callBack);
	}	
	
	// upload image
 public String upLoadImage(final Context context, final String url, final RequestParams params) {
		// 子线程内执行同步网络请求，并等待其结果
		Future<String> result = mExecutor.submit(new Callable<String>() {

			// Written inside the callback and read after the blocking upload returns. Both happen
			// on the same pool thread.
			String imageUrl;
			@Override
			public String call() throws Exception {
				executorSyncImageUpLoad(context, url, params, new HttpCallBack<UpLoadImageResponse>(
						UpLoadImageResponse.class) {
					@Override
					public void onSuccess(UpLoadImageResponse obj) {
						try {
							// Takes the URL of the first picture only. A null data object, a null
							// list or an empty list throws and gives null.
							imageUrl = obj.getData().getPiclist().get(0).getUrl();							
						} catch (Exception e) {
							imageUrl = null;
						}
					}
					@Override
					public void onFail(Object obj) {
						imageUrl = null;
					}
				});
				return imageUrl;
			}
		});
		String uploadedUrl;
		try {
            // Blocks the caller until the upload finishes, bounded only by the client's two-minute
            // timeout. Calling upLoadImage on the UI thread would freeze it for that long.
            uploadedUrl = result.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
            uploadedUrl = null;
        }
		return uploadedUrl;
	}		

	/**
	 * Queues the download and returns null at once. Exceptions from FileUtil.getImageURI are
	 * caught inside the task, so callers never learn of a failure.
	 */
	public String downLoadImage(final Context context, final String netUrl, final String name, final Map map) {
		mExecutor.submit(new Callable<Uri>() {
			@Override
			public Uri call() throws Exception {
				try {
					FileUtil.getImageURI(context, netUrl, name , map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});		
		return null;
	}
	// 文件读写
	public void readLocalFile(final Runnable task) {
		// Runs the task on the shared pool. The cached pool starts a new thread whenever none is
		// idle, so heavy use is not queued or capped.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}
}
