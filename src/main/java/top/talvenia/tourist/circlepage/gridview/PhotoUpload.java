/*
 * Runs picture uploads through one process-wide instance, limiting active jobs, counted by path,
 * to MAX_THREAD. Each picture gets an UploadStateListener keyed by its path: doUpload registers it
 * in _uploadListenerMap and queues it, and toUpload moves queued listeners into uploadListenerMap,
 * the active set, running each on the thread pool. A job posts its COMPLETE state to the main
 * thread, where setPostUploadPhotoState updates the picture, notifies the listener and frees the
 * slot for the next queued job. Views attach through setUploadPhotoListener, which replays the
 * current state to them.
 */
package top.talvenia.tourist.circlepage.gridview;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoUpload {

	private static volatile PhotoUpload postUploadPhoto;

	/**
	 * Lazily creates the shared instance; after clear() the next call builds a fresh one with
	 * empty queues and maps.
	 */
	public static synchronized PhotoUpload getInstance() {
		if (postUploadPhoto == null)
			postUploadPhoto = new PhotoUpload();
		return postUploadPhoto;
	}

	private static final int MAX_THREAD = 2;

	public static void clear() {
		postUploadPhoto = null;
	}

	/**
	 * Listeners waiting for a free slot, in arrival order.
	 */
	private ConcurrentLinkedQueue<UploadStateListener> queue = new ConcurrentLinkedQueue<PhotoUpload.UploadStateListener>();

	// 上传任务阻塞队列
	private BlockingQueue<Runnable> rQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Core and maximum sizes are both MAX_THREAD, so extra tasks wait in rQueue.
	 */
	private ExecutorService fixedThreadPool = new ThreadPoolExecutor(MAX_THREAD,
			MAX_THREAD, 5, TimeUnit.SECONDS, rQueue);

	/**
	 * Every registered picture by path, waiting, running or done; entries leave on failure or
	 * through removeListener.
	 */
	private ConcurrentHashMap<String, UploadStateListener> _uploadListenerMap = new ConcurrentHashMap<String, UploadStateListener>(
			10);

	/**
	 * Only the running jobs; its size is what toUpload compares with MAX_THREAD.
	 */
	private ConcurrentHashMap<String, UploadStateListener> uploadListenerMap = new ConcurrentHashMap<String, UploadStateListener>(
			10);
	
	/**
	 * Bound to the main looper so state changes and listener callbacks reach views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public void removeListener(String path) {
		if (path != null) {
			_uploadListenerMap.remove(path);
		}
	}

	public UploadStateListener getListenerByPhotoPath(String filePath) {
		return _uploadListenerMap.get(filePath);
	}

	public void doUpload(List<PostPicInfo> list) {
		if (list != null) {
			for (PostPicInfo picInfo : list) {
				if (picInfo.getPicPath() != null) {
					UploadStateListener uploadPhotoListener = new UploadStateListener();
					uploadPhotoListener.setPicInfo(picInfo);
					_uploadListenerMap.put(picInfo.getPicPath(),
							uploadPhotoListener);
					queue.add(uploadPhotoListener);
				}
			}
			toUpload();
		}
	}

	private void toUpload() {
		if (queue.isEmpty()) {
			return;
		}
		// Fills free slots: with one job running and three queued, one more starts and two stay
		// queued. An empty poll ends the loop.
		while (uploadListenerMap.size() < MAX_THREAD) {
			try {
				final UploadStateListener listener = queue.poll();
				if (listener != null && listener.getPicInfo() != null) {
					uploadListenerMap.put(listener.getPicInfo().getPicPath(),
							listener);
					fixedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							uploadImg(listener.getPicInfo(), listener);
						}
					});
				} else {
					break;
				}
			} catch (Exception  e) {
				e.printStackTrace();
			}
		}		
	}

	public void doUpload(PostPicInfo picInfo) {
		if (picInfo != null && picInfo.getPicPath() != null) {
			UploadStateListener uploadPhotoListener = new UploadStateListener();
			uploadPhotoListener.setPicInfo(picInfo);
			queue.add(uploadPhotoListener);
			_uploadListenerMap.put(picInfo.getPicPath(), uploadPhotoListener);
			// This overload marks the picture READY before scheduling; the list overload leaves
			// the state as it is.
			picInfo.setState(PhotoUploadListener.READY);
			toUpload();
		}
	}

	public boolean setUploadPhotoListener(PostPicInfo picInfo,
			PhotoUploadListener uploadPhotoListener) {
		try {
			// If no listener is registered for the path the lookup gives null, the call throws,
			// and false is returned.
			UploadStateListener uploadStateListener = getListenerByPhotoPath(picInfo
					.getPicPath());
			uploadStateListener.setProxyListener(uploadPhotoListener);
			return true;
		} catch (Throwable e) {
			// 代理接口设置失败
			e.printStackTrace();
			return false;
		}
	}

	private void setPostUploadPhotoState(
			UploadStateListener uploadPhotoListener, PostPicInfo picInfo,
			int state) {
		setPostUploadPhotoState(uploadPhotoListener, picInfo, state, 0, 0, null);
	}

	private void setPostUploadPhotoState(
			UploadStateListener uploadPhotoListener, PostPicInfo picInfo,
			int state, String message) {
		setPostUploadPhotoState(uploadPhotoListener, picInfo, state, 0, 0,
				message);
	}

	private void setPostUploadPhotoState(
			UploadStateListener uploadPhotoListener, PostPicInfo picInfo,
			int state, int maxValue, int currValue) {
		setPostUploadPhotoState(uploadPhotoListener, picInfo, state, maxValue,
				currValue, null);
	}

	private void setPostUploadPhotoState(
			UploadStateListener uploadPhotoListener, PostPicInfo picInfo,
			int state, int maxValue, int currValue, String message) {
		// COMPLETE is final: once set, later states are not written to the picture, though the
		// listener is still notified.
		if (picInfo.getState() != PhotoUploadListener.COMPLETE) {
			picInfo.setState(state);
		}
		if (uploadPhotoListener != null) {
			switch (state) {
				case PhotoUploadListener.UPLOADING:
					uploadPhotoListener.uploadProgress(maxValue, currValue);
					break;
				case PhotoUploadListener.COMPLETE:
					uploadPhotoListener.onCompleteUpload();
					// Freeing the slot before toUpload lets the next queued picture start.
					uploadListenerMap
							.remove(uploadPhotoListener.getPicInfo().getPicPath());
					toUpload();
					break;
				case PhotoUploadListener.FAILED:
					uploadPhotoListener.onFailed(message);
					uploadListenerMap
							.remove(uploadPhotoListener.getPicInfo().getPicPath());
					// Failure also forgets the path, so a later add through the adapter uploads
					// the picture again.
					_uploadListenerMap
							.remove(uploadPhotoListener.getPicInfo().getPicPath());
					toUpload();
					break;
			}
		}
	}

	public void delPhoto(PostPicInfo picInfo) {
		try {
			if (picInfo != null) {
				if (picInfo.getPicPath() != null
						&& !picInfo.getPicPath().equals("")) {
					File file = new File(picInfo.getPicPath());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadImg(PostPicInfo picInfo,
			UploadStateListener uploadPhotoListener) {
		// Runs on a pool thread; with a non-empty path the picture is marked COMPLETE through the
		// main thread, otherwise it is set READY directly here.
		if (picInfo != null) {
			if (picInfo.getPicPath() != null && !picInfo.getPicPath().equals("")) {

				// 在主线程标记为上传完成
				SetState4UIThread(uploadPhotoListener, picInfo);
			} else {
				setPostUploadPhotoState(uploadPhotoListener, picInfo,
						PhotoUploadListener.READY);
			}
		}
	}

	private void SetState4UIThread(final UploadStateListener uploadPhotoListener,
			final PostPicInfo picInfo) {
		try {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						setPostUploadPhotoState(uploadPhotoListener, picInfo,
								PhotoUploadListener.COMPLETE);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records progress into its PostPicInfo on a 0 to 1000 scale, with completion setting 1000 and
	 * failure 0, and forwards each event to an optional proxy listener.
	 */
	public class UploadStateListener {

		private PhotoUploadListener proxyListener;

		private PostPicInfo picInfo;

		public void uploadProgress(int maxValue, int currValue) {
			if (picInfo != null) {
				picInfo.setCurrProgressValue(currValue);
			}
			if (proxyListener != null) {
				proxyListener.uploadProgress(maxValue, currValue);
			}
		}

		public void onCompleteUpload() {

			if (picInfo != null) {
				picInfo.setCurrProgressValue(1000);
			}
			if (proxyListener != null) {
				proxyListener.onCompleteUpload();
			}
		}

		public void onFailed(String message) {
			if (picInfo != null) {
				picInfo.setCurrProgressValue(0);
			}
			if (proxyListener != null) {
				proxyListener.onFailed(message);
			}
		}

		public void setProxyListener(PhotoUploadListener proxyListener) {
			this.proxyListener = proxyListener;
			// Replays the current state to a newly attached proxy so it catches up: READY sends
			// progress 0 then the stored value, UPLOADING the stored value, COMPLETE and FAILED
			// their callbacks, the latter with a null message.
			if (picInfo != null) {
				if (proxyListener != null) {
					switch (picInfo.getState()) {
						case PhotoUploadListener.READY:
							proxyListener.uploadProgress(1000,
									0);
							proxyListener.uploadProgress(1000,
									picInfo.getCurrProgressValue());
							break;
						case PhotoUploadListener.UPLOADING:
							proxyListener.uploadProgress(1000,
									picInfo.getCurrProgressValue());
							break;
						case PhotoUploadListener.COMPLETE:
							proxyListener.onCompleteUpload();
							break;
						case PhotoUploadListener.FAILED:
							proxyListener
									.onFailed(null);
							break;
					}
				}
			}
		}

		public PhotoUploadListener getProxyListener() {
			return proxyListener;
		}

		public PostPicInfo getPicInfo() {
			return picInfo;
		}

		public void setPicInfo(PostPicInfo picInfo) {
			this.picInfo = picInfo;
		}
	}

	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}

	private OnUploadListener onUploadListener;

	public interface OnUploadListener {
		void onCompleteUpload();
	}
}
