/*
 * Drives a picture upload. upload turns each path into an ImageInfo keyed by the file's md5 and
 * cut into fixed-size slices that each carry their own md5, then sendMeta announces the images.
 * Replies reach ResponseHandler on the handler's thread through UploadCallback, and it calls back
 * into sendRequest, markSuccessSlices and buildMetaJson. markSuccessSlices rebuilds the sent flags
 * from the server's received list, and sendFragments then sends only the unsent slices. The
 * package-visible fields finished, retryScheduled, retryCount and the slice counters are state
 * shared with ResponseHandler.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.net.ImageInfo.SliceInfo;
import com.tencent.teg.util.StringUtil;
import com.tencent.teg.util.ConstantUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传类；上传图片就调用这个类中的方法；
 * 上传过程中的回调通过{@link UploadListener}返回
 */
public class PicUploader {

	/**
	 * Set by upload: 0 compresses the pictures first and 2 adds len to the meta. It is also passed
	 * as the business type, so 0 gives "imp".
	 */
	private int uploadMode;
	/**
	 * Every response is posted to this handler, which the constructor creates.
	 */
	Handler handler = null;
	/**
	 * totalSlices and completedSlices drive progress as completed*100/total, so 3 of 8 slices
	 * gives 37.
	 */
	int totalSlices = 0;
	int completedSlices = 0;
	/**
	 * Once ResponseHandler sets this to true, it ignores every later response.
	 */
	boolean finished = false;
	/**
	 * While true, ResponseHandler posts no further delayed retry tasks, so at most one is pending
	 * at a time.
	 */
	boolean retryScheduled = false;
	private String mid = "";
	private String appId = "";
	private String uid = "";
	/**
	 * ResponseHandler fails the upload once this exceeds 5; only the 10001 resend path increments
	 * it.
	 */
	int retryCount = 0;
	private String extra = "";
	private int defaultQuality = 30; // 默认的质量压缩

	/**
	 * 每个分片的大小（KB），默认值是32
	 */
	private int sliceSizeKb = 32;

	private Context context;

	/**
	 * Sent as len in the meta when uploadMode is 2; buildMetaJson turns a negative value into 0.
	 */
	private int picLength = 0;

	/**
	 * new Handler() needs a thread with a Looper. The slice size is fixed here from the network at
	 * construction time, so a later network change does not resize slices.
	 */
	public PicUploader(Context context, String mid,String appId,String uid,String extra){
		this.context = context;
		this.mid = mid;
		this.appId = appId;
		this.uid = uid;
		this.extra = extra;
		this.handler = new Handler();

		updateSliceSize();
	}

	/**
	 * A size configured in ConstantUtil wins when it is positive. Otherwise the fallbacks are 128
	 * KB on wifi, 16 KB on 2G, and 32 KB on 3G or with no network, so wifi with a configured 0
	 * gives slice buffers of 131072 bytes.
	 */
	private void updateSliceSize() {
		int net = getNetworkType2(context);
		Logger.log("XGUploadLog", "net = " + net);
		switch (net) {
		case 0: // 无网络
			sliceSizeKb = 32;
			break;
		case 1: // wifi
			int fragment = ConstantUtil.INSTANTCE.getUploadWifiFragment();
			if(fragment > 0){
				sliceSizeKb = fragment;
			} else {
				sliceSizeKb = 128;
			}
			break;
		case 2: // 2G
			fragment = ConstantUtil.INSTANTCE.getUpload2gFragment();
			if(fragment > 0){
				sliceSizeKb = fragment;
			} else {
				sliceSizeKb = 16;
			}
			break;
		case 3: // 3G
			fragment = ConstantUtil.INSTANTCE.getUpload3gFragment();
			if(fragment > 0){
				sliceSizeKb = fragment;
			} else {
				sliceSizeKb = 32;
			}
			break;
		default:
			sliceSizeKb = 32;
			break;
		}
	}

	/**
	 * @return 0：无网络；1：wifi；2：2G；3：3G
	 */
	private static int getNetworkType2(Context context) {
		// Only a connected active network counts; any type name other than WIFI or MOBILE falls
		// through to 0.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if ((info != null) && info.isConnected()) {
			String typeName = info.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				return 1;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				if (isHighSpeedMobile(context)) {
					return 3;
				}
				return 2;
			}
		}
		return 0;
	}

	private static boolean isHighSpeedMobile(Context currentContext) {
		TelephonyManager telephonyManager = 
				(TelephonyManager) currentContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Only types 3, 5, 6, 8, 9 and 10 count as fast (3G); every other value, including
		// unlisted ones, is treated as 2G.
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
		case 1: // TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case 2: // TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case 4: // TelephonyManager.NETWORK_TYPE_CDMA:
			return false;	
		case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case 3: // TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case 10:// TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case 11:// android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case 0:
			return false;	
		case 7: 
			return false;
		default:
			return false;
		}
	}

	/**
	 * 上传图片：每张图片先压缩（uploadMode为0时），再计算md5并分片，
	 * 每个分片信息以{@link ImageInfo.SliceInfo}的形式添加到{@link ImageInfo}中，
	 * 最后以图片md5为key放入picMap，并发送meta
	 * 
	 * @param picturelist 图片路径的集合
	 * @param callback 上传结果的回调
	 * @param uploadMode 上传模式，0时先压缩图片；2时在meta中带上len
	 * @param quality 图片压缩质量
	 * @param length uploadMode为2时meta中的len
	 */

	public void upload(ArrayList picturelist, final UploadListener callback, int uploadMode,int quality, int length) {
        // Stored on the instance because buildMetaJson and sendRequest read them later, including
        // for resends that ResponseHandler triggers.
        this.uploadMode = uploadMode;
		picLength = length;
		// 每张图片生成一个key，以key确定唯一一张图片；
		// 所以picMap中存储了可能存在1张或多张图片;
		final HashMap picMap = new HashMap();

		// An empty list sends nothing and calls no callback.
		if (picturelist.size() > 0) {
			for (int i = 0; i < picturelist.size(); i++) {
				String path = (String) picturelist.get(i);
				String compressPath = "";
				if (path != null && !TextUtils.isEmpty(path)) {
					boolean isDif = false;
					String key = "";

					// Compression errors are swallowed and the original path is kept, so the
					// upload goes on with the uncompressed file. A quality such as 150 becomes 30.
					if (uploadMode == 0) {
						try {
							if (quality < 0 || quality > 100) {
								// 质量不合法时使用默认值
								quality = defaultQuality;
							}
							compressPath = compressPic(path, quality);
							if (!TextUtils.isEmpty(compressPath)) {
								path = compressPath;
							}
						} catch (Exception e) {
						}
					}

					// The md5 of the whole file becomes the image key. If the file cannot be read,
					// key stays "" and the image is still added, and sendMeta later reports
					// onError(-1) for that key.
					File file = new File(path);
					InputStream is = null;
					try {
						is = new FileInputStream(file);
						byte[] buffer = new byte[1024];
						int readLength = -1;
						MessageDigest md5 = MessageDigest.getInstance("MD5"); //生成一个MD5加密计算摘要
						while((readLength = is.read(buffer)) > 0){
							md5.update(buffer,0,readLength);
						}
						key = StringUtil.toHexString(md5.digest());
					} catch (FileNotFoundException e) {
						Logger.log("XGUploadLog", "", e);
					} catch (NoSuchAlgorithmException e) {
						Logger.log("XGUploadLog", "", e);
					} catch (IOException e) {
						Logger.log("XGUploadLog", "", e);
					} finally {
						if(is != null){
							try {
								is.close();
							} catch (IOException e) {
								Logger.log("XGUploadLog", "", e);
							}
						}
					}
					
					// When the same content is listed twice, its md5 is already a key, so the
					// second copy is skipped and each distinct image is uploaded once.
					Set<String> keySet = picMap.keySet();
					Iterator<String> iterator = keySet.iterator();
					while(iterator.hasNext()){
						String imgKey = iterator.next();
						if(imgKey.equals(key)){
							isDif = true;
						}
					}
	
					if(!isDif){		
						ImageInfo info = new ImageInfo();
						info.setPath(path);
						// Every image gets picIndex 1, which buildMetaJson puts into the meta.
						info.setIndex(1);
						info.setPicMD5(key);
						
						picMap.put(key, info);
						
						ImageInfo sendInfo = (ImageInfo) picMap.get(key);
						if (sendInfo != null) {
							// 用来保存当前一张图片的所有分片
							ArrayList slice = sendInfo.getSlices();
							
							String bytePath = sendInfo.getPath();
							
							if (!StringUtil.isEmpty(bytePath)) {
								try {
									// The file is read in chunks of sliceSizeKb KB. For example, a
									// 70 KB file with 32 KB slices gives slices 0, 1 and 2 of 32,
									// 32 and 6 KB, with end positions 32768, 65536 and 71680. Any
									// exception stops slicing silently and keeps the slices built
									// so far.
									FileAccessI fileAccessI = new FileAccessI(bytePath, 0);
									long startPost = 0;
									Long endPost = fileAccessI.getFileLength();
									sendInfo.setPicByteLength(endPost.intValue());

									byte[] sliceDatas = new byte[sliceSizeKb*1024];
									int sliceIndex = 0;
									int hasReadBytes = 0;
									while (startPost < endPost) { // 只要还有可读的字节

										int readSize = 0;
										if (endPost - startPost < sliceSizeKb*1024) {
											readSize = (int) (endPost - startPost);
										} else {
											readSize = sliceSizeKb*1024;
										}

										SliceInfo sendSlice = new SliceInfo();
										SliceData picSlice = fileAccessI.readChunk(startPost, readSize);

										// startPost advances by the bytes actually read, and each
										// slice's md5 covers picSlice.data as readChunk returned
										// it.
										hasReadBytes = (int) picSlice.bytesRead;
										sliceDatas = picSlice.data;
										
										startPost = startPost + hasReadBytes;

										ByteArrayEntity entity = new ByteArrayEntity(sliceDatas);
										
										MessageDigest md52 = MessageDigest.getInstance("MD5"); //生成一个MD5加密计算摘要
										md52.update(sliceDatas);
										String fragmentMD5 = StringUtil.toHexString(md52.digest());
										
										sendSlice.setFragmentMd5(fragmentMD5);
										sendSlice.setEntity(entity);
										sendSlice.setBufferSize(sliceDatas);
										sendSlice.setEndPosition((int) startPost);
										sendSlice.setFragmentLength(hasReadBytes);
										sendSlice.setIndex(sliceIndex);
										
										slice.add(sendSlice);
										
										sliceIndex++;
									}
							} catch (Exception e) {
							} 
							}
							
							// file was built from path after path was replaced by compressPath, so
							// once the compressed copy is held in memory as slices it is deleted.
							if(!TextUtils.isEmpty(compressPath)){
								File compressFile = new File(compressPath);
								if(compressFile.exists()){
									file.delete();
								}	
							}
						}
					}
				}
			}

			// Meta is sent only when at least one image was added; otherwise the listener is never
			// called.
			if (picMap.size() > 0) {
				sendMeta(callback, picMap);
			}
		}
	}
	
	/**
	 * Writes a JPEG next to the source with "_compress" before the extension, so /a/b.png becomes
	 * /a/b_compress.png. It returns that path, or "" when decoding or writing fails. A path with
	 * no dot makes substring throw, and upload's catch handles that.
	 */
	public static String compressPic(String photopath, int quality) {	
		String newPath = "";
		if (photopath.length() > 0) {
			int dotpos = photopath.lastIndexOf(".");
			newPath = photopath.substring(0, dotpos) + "_compress" + "."+ photopath.substring(dotpos + 1, photopath.length());
			
			Bitmap bitmap = decodeBitmap(photopath);
			try {
				FileOutputStream out = new FileOutputStream(newPath);
				
				if(bitmap == null){
					out.close();			
					return "";
				}
				
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					newPath = "";
				}
				out.close();
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				Logger.log("XGUploadLog", "newPath = "+newPath);
			} catch (Exception e) {
				Logger.log("XGUploadLog", "", e);
				return "";
			}
		}

		return newPath;
	}
	
	/**
	 * inJustDecodeBounds is set back to false before decoding, so the full image is loaded at
	 * sample size 1. The result is null when the file is missing or memory runs out.
	 */
	public static Bitmap decodeBitmap(String path) {
		Bitmap bitmap = null;
        File imgFile = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = false;
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        InputStream is = null;
        try {
        	is = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            return bitmap;
        } catch (FileNotFoundException e) {
        	
        } catch ( OutOfMemoryError e ) {
			System.gc();
		} finally {
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				Logger.log("XGUploadLog", "", e);
			}
		}
        return bitmap;
    }
	
		/**
		 * One PicUploadRequest serves the meta and every later fragment for this picMap. The same
		 * meta info, covering all images, is sent once per image key, while an empty key reports
		 * onError(-1) instead.
		 */
		public void sendMeta(UploadListener callback, HashMap picMap) {
			PicUploadRequest request = new PicUploadRequest(context, picMap,mid,appId,uid);

			// 发送meta
			String info = buildMetaJson(picMap);

			Set<String> imgKeys = picMap.keySet();
			Iterator<String> it = imgKeys.iterator();

			while (it.hasNext()) {
				String imgKey = it.next();
				Logger.log("XGUploadLog", "Pickey = " + imgKey);
				if(imgKey != null && !TextUtils.isEmpty(imgKey)){
					sendRequest("meta", imgKey, -1, info, callback, request, picMap);	
				} else {
					callback.onError(-1);
				}
			}
		}

	/**
	 * totalSlices sums the slices of all images, while completedSlices restarts at 0 for each
	 * image and counts that image's already-sent slices. Each unsent slice is sent through the
	 * shared request.
	 */
	private void sendFragments(HashMap picMap, UploadListener callback,	PicUploadRequest request) {
		Set<String> imgKeys1 = picMap.keySet();
		Iterator<String> it1 = imgKeys1.iterator();

		totalSlices = 0;

		while (it1.hasNext()) {
			String imgKey1 = it1.next();
			Logger.log("XGUploadLog", "real picmd5 = "+imgKey1);

			ImageInfo sendInfo = (ImageInfo) picMap.get(imgKey1);
			if (sendInfo != null) {
				ArrayList slice1 = sendInfo.getSlices();

				if (slice1 != null) {
					int picSize = slice1.size();

					if (picSize < 0 || picSize == 0) {
						continue;
					} else {
						totalSlices = totalSlices + picSize;
					}

					completedSlices = 0;
					Logger.log("XGUploadLog", "PicSize = "+picSize);
					for (int index = 0; index < picSize; index++) {
						// 该图片上传情况
						SliceInfo sendSlice = (SliceInfo) slice1.get(index);

						if (sendSlice != null) {
							if (sendSlice.isSent()) { // 该分片已经发送成功
								completedSlices++;
								continue;
							}
							Logger.log("XGUploadLog", "send slice index = "+index);
							sendRequest("fragment", imgKey1, index, "", callback,request, picMap);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置请求参数并发送请求
	 */
	final void sendRequest(final String action, final String imgKey1,
			final int indexc4, final String info, final UploadListener callback,
			final PicUploadRequest request, final HashMap picMap) {
		// setParams overwrites the shared request before each send. The new UploadCallback keeps
		// imgKey1 as its path, which a 10007 reply uses to resend the meta.
		request.setParams(action, imgKey1, indexc4, info,uploadMode);
		request.startUpload(new UploadCallback(this, request, callback, imgKey1, picMap),false);
	}

	/**
	 * For each image key found in the response, all sent flags are cleared and then set again for
	 * the listed indexes. For example, {md5:[0,2]} on a four-slice image leaves slices 1 and 3 to
	 * resend. Images absent from the response keep their flags.
	 */
	final void markSuccessSlices(JSONObject response, HashMap picMap,
			UploadListener callback, PicUploadRequest request) {
		try {
			Set keySet = picMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			boolean marked = false;

			while (iterator.hasNext()) {
				String key = iterator.next();
				JSONArray sucSlice = response.optJSONArray(key);

				if (sucSlice == null || JSONObject.NULL.equals(sucSlice)) {
					continue;
				}

				int size = sucSlice.length();
				if (key == null) {
					continue;
				}
				ImageInfo sendInfo = (ImageInfo) picMap.get(key);
				if (sendInfo == null) {
					continue;
				}
				ArrayList slice = sendInfo.getSlices();
				if (slice == null) {
					continue;
				}

				for (int i1 = 0; i1 < slice.size(); i1++) {
					((SliceInfo) slice.get(i1)).setSent(false);
				}

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						int index = sucSlice.getInt(i);
						sendInfo = (ImageInfo) picMap.get(key);
						Logger.log("XGUploadLog", "success slice index = "+index);
						if (sendInfo != null) {
							((SliceInfo) sendInfo.getSlices().get(index)).setSent(true);
						}
					}
				}
				marked = true;
			}
			// Fragments are re-sent once, after every image key found in the response has been
			// marked, and that pass walks every image.
			if (marked) {
				request.reset();
				// 重传服务器未收到的分片
				sendFragments(picMap, callback, request);
			}
		} catch (JSONException e) {
			Logger.log("XGUploadLog", "", e);
		}
	}

	/**
	 * Builds {"meta":[...],"extra":...} with one entry per image, where picID is the literal
	 * string "NULL". It returns null when any put fails.
	 */
	String buildMetaJson(HashMap map) {
		JSONArray jsonArray = new JSONArray();

		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();

		while (iterator.hasNext()) {
			String imgMd5 = iterator.next();

			if(imgMd5 != null){
				ImageInfo info1 = (ImageInfo) map.get(imgMd5);

				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("isRetain", 1);
					jsonObject.put("picID", "NULL");
					jsonObject.put("picMD5", imgMd5);
					
					if(uploadMode == 2){
						// The clamp writes back to the field, so the 0 also holds for later meta
						// rebuilds.
						if(picLength < 0){
							picLength = 0;
						}
						jsonObject.put("len", picLength);
					}

					if(info1 == null){
						jsonObject.put("picIndex", 0);
					} else {
						jsonObject.put("picIndex", info1.getIndex());
					}
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					return null;
				}
			}
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("meta", jsonArray);
			obj.put("extra", extra);
			return obj.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
