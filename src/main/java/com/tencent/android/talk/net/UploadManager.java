/*
 * Runs HTTP uploads on background threads and reports each outcome through the request's callback.
 * A single dispatcher thread receives each queued RequestConfig, and three requester threads each
 * have their own handler. Both are tagged with message code 1000, which cancel uses to find
 * pending requests. Every request is finally executed by the shared synchronized execute method.
 * That method builds a GET or POST, sends it, reads the possibly gzipped body and maps each
 * outcome to a success flag and a string result.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

import com.tencent.android.talk.log.Logger;

public class UploadManager {
	private static UploadManager instance = null;
	Context context;
	Handler dispatchHandler = null;
	private DispatcherThread dispatcher = null;
	/**
	 * The requester count of 3 is repeated as a literal in startRequesters and cancel, so all
	 * three must change together.
	 */
	RequesterThread[] requesters = new RequesterThread[3];

	ProxyHttpClient helper = null;

	private UploadManager(Context ctx) {
		context = ctx;
		helper = new ProxyHttpClient(ctx);

		startDispatcher();
		startRequesters();
	}

	/**
	 * Every call builds a new manager with its own daemon threads and replaces the static
	 * reference.
	 */
	public static UploadManager create(Context ctx) {
		instance = new UploadManager(ctx);

		return instance;
	}
	
	private void startDispatcher() {
		dispatcher = new DispatcherThread(UploadManager.this, "DD_Dispatcher");
		dispatcher.setDaemon(true);
		dispatcher.start();

		// The handler is created after start() on the dispatcher's looper, and the dispatcher is
		// its Handler.Callback, so queued messages are handled on that thread.
		dispatchHandler = new Handler(dispatcher.getLooper(), dispatcher);
	}

	private void startRequesters() {
		for (int i = 0; i < 3; i++) {
			requesters[i] = new RequesterThread(UploadManager.this, "DD_Requester-" + i);
			requesters[i].setDaemon(true);
			requesters[i].start();
			// initHandler runs after start(), and cancel relies on getHandler being set for every
			// requester.
			requesters[i].initHandler();
		}
	}

	/**
	 * Code 1000 marks an upload message, and cancel matches on the same code and object.
	 */
	public void enqueue(RequestConfig r) {
		Message m = dispatchHandler.obtainMessage();
		m.what = 1000;
		m.obj = r;
		dispatchHandler.sendMessage(m);
	}

	/**
	 * Only messages still queued are removed, so a request already inside execute keeps running.
	 */
	public void cancel(RequestConfig r) {
		if (dispatchHandler.hasMessages(1000, r)) {
			dispatchHandler.removeMessages(1000, r);
		}
		for (int i = 0; i < 3; i++) {
			if (requesters[i].getHandler().hasMessages(1000, r)) {
				requesters[i].getHandler().removeMessages(1000, r);
			}
		}
	}

	/**
	 * The method is synchronized on the shared manager, so at most one request is in flight at a
	 * time across all requesters. The passed-in request is replaced by one built from the config.
	 */
	final synchronized void execute(HttpUriRequest request, HttpClient httpClient, RequestConfig runnable) {
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		try {
			// When enabled is true, a GET is sent. Otherwise a POST is sent, where non-empty form
			// parameters (UTF-8) take priority over the raw entity.
			if (runnable.enabled) {
				request = new HttpGet(runnable.url.toURI());
			} else {
				HttpPost post = new HttpPost(runnable.url.toURI());
				if (runnable.paramList == null || runnable.paramList.isEmpty()) {
					if (runnable.entity != null) {
						post.setEntity(runnable.entity);
					}
				} else {
					post.setEntity(new UrlEncodedFormEntity(runnable.paramList, "UTF-8"));
				}
				request = post;
			}

			Logger.debug("XGUploadLog", "runnable.mEntity = " + runnable.entity);
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("User-Agent", runnable.userAgent);
			request.addHeader("X-Online-Host", runnable.onlineHost);
			request.addHeader("Cache-Control", "no-cache");

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.debug("XGUploadLog", "respone code = " + statusCode);
			if (statusCode == 200) {
				Header zipHeader = response.getFirstHeader("Content-Encoding");
				String zipped = zipHeader != null ? zipHeader.getValue() : "";

				boolean isZip = zipped.equals("gzip");
				if (isZip) {
					inputStream = new GZIPInputStream(response.getEntity().getContent());
				} else {
					inputStream = response.getEntity().getContent();
				}
				if (inputStream == null) {
					runnable.callback.onResult(false, "-1");
				} else {
					out = new ByteArrayOutputStream();
					byte[] content = readAll(inputStream, out);
					// An empty body is reported as a failure with "-1", just like a non-200
					// status.
					if (content != null && content.length >= 1) {
						String ret = new String(content);
						Logger.debug("XGUploadLog", "respone content = " + ret);
						runnable.callback.onResult(true, ret);
					} else {
						runnable.callback.onResult(false, "-1");
					}
				}
			} else {
				runnable.callback.onResult(false, "-1");
			}
		} catch (ClientProtocolException e) {
			runnable.callback.onResult(false, "9526");
		} catch (ConnectTimeoutException e) {
			runnable.callback.onResult(false, "9527");
		} catch (SocketTimeoutException e) {
			runnable.callback.onResult(false, "9528");
		} catch (Exception e) {
			runnable.callback.onResult(false, "9529");
		} finally {
			// Closing the streams and aborting the request frees the connection, and close errors
			// are swallowed so the callback result already given stands.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (out != null) {
					out.close();
				}
				if (request != null) {
					request.abort();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. For example, a 10000-byte body
	 * takes reads of 4096, 4096 and 1808. The method returns null only for a null stream.
	 */
	private byte[] readAll(InputStream in, ByteArrayOutputStream out) throws IOException {
		if (in != null) {
			byte[] buf = new byte[4096];

			while (true) {
				int read = in.read(buf);
				if (-1 == read) {
					return out.toByteArray();
				}

				out.write(buf, 0, read);
			}
		}

		return null;
	}

}
