/*
 * Builds and reads the HTTP requests that upload pictures to the server in slices. Before each
 * send, setParams sets the action, image md5, slice index, meta info and business type.
 * prepareParams then fills the parameters for a "meta" or a "fragment" action, and for a fragment
 * it keeps that slice's bytes, which setImageData sends as the body. onResult reads the server's
 * ret code and updates shared state: it marks a slice sent in the caller's image map, records a
 * failed slice, keeps the received-fragments object or stores extra.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.net.ImageInfo.SliceInfo;
import com.tencent.teg.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片分片上传请求；
 * 需要传递md5和分片sn
 */
public class PicUploadRequest extends BaseRequest{

	/**
	 * 待上传的图片，key＝图片的md5
	 */
	private HashMap imageInfos = new HashMap();

	/**
	 * Null until a fragment prepareParams gets past its slice lookups, and then it holds the last
	 * prepared slice.
	 */
	private byte[] sliceBytes; // 每个分片的byte数组

	/**
	 * 记录发送失败的分片sn以及图片md5
	 */
	private SliceEntry failedEntry = new SliceEntry();

	/**
	 * 服务器返回的错误码
	 */
	private int retCode = 0;

	/**
	 * 服务器返回10012时的extra字段
	 */
	public String extra = "";

	/**
	 * http message中的info字段
	 */
	private String info = "";

	/**
	 * http message中的action字段
	 */
	private String action = "";

	/**
	 * Per-send fields that each setParams call overwrites; meta sends pass fragmentIndex -1,
	 * meaning no slice.
	 */
	private String picMD5 = "";
	private int fragmentIndex = -1;
	private String mid = "";
	private String appId = "";
	private String uid = "";
	/**
	 * Replaced only when a 10006 reply carries an object, so it is null until then and otherwise
	 * keeps the previous value.
	 */
	private JSONObject receivedFragments; // 服务器数据的格式：｛md5:[1,2,3],md5:[4,5,6]｝

	/**
	 * 0 yields businessID "imp" in the session and any other value yields "imaa"; the uploader
	 * passes its upload mode here.
	 */
	private int businessType;
	
	/**
	 * mid, appId and uid stay fixed for this request: they go into every session JSON, and meta
	 * also sends mid.
	 */
	public PicUploadRequest(Context context, HashMap imageInfos, String mid,String appId,String uid) {
		super(context);
		this.imageInfos = imageInfos;
		this.mid = mid;
		this.appId = appId;
		this.uid = uid;
	}

	/**
	 * The same request object is reused for meta and for every fragment, so this must run before
	 * each send, because prepareParams reads only these fields.
	 */
	public void setParams(String action, String picMD5, int fragmentIndex,
			String info,int businessType) {
		this.picMD5 = picMD5;
		this.fragmentIndex = fragmentIndex;
		this.action = action;
		this.info = info;
		this.businessType=businessType;
	}

	public JSONObject getReceivedFragments() {
		return receivedFragments;
	}

	public int getRetCode() {
		return retCode;
	}

	public SliceEntry getFailedEntry() {
		return failedEntry;
	}

	@Override
	public void setImageData(byte[] bytes) {
		// The bytes passed in are ignored; the body is always the slice data stored by the last
		// prepareParams call for a "fragment" action, so prepareParams must run before sending.
		super.setImageData(sliceBytes);
	}

	@Override
	public void prepareParams(Map requestParams) {
		requestParams.put("/action", action);

		// A fragment is built only when both an md5 and a slice index are set; otherwise only the
		// action and the base parameters are added.
		if (action.equals("fragment")) {
			if (!TextUtils.isEmpty(picMD5) && fragmentIndex != -1) {
				JSONObject jsonInfo = new JSONObject();

				try {
					ImageInfo unSentInfo = (ImageInfo) imageInfos.get(picMD5);
					if (unSentInfo == null) {
						// An early return here also skips super.prepareParams, so the base parameters
						// are not added either.
						return;
					}
					ArrayList slices = unSentInfo.getSlices();
					if (slices == null) {
						return;
					}
					// fragmentIndex must lie within the slice list, for example 0 to 2 for a
					// three-slice image, because get throws for other values and the handler below
					// catches only JSONException.
					SliceInfo slice = (SliceInfo) slices.get(fragmentIndex);
					if (slice == null) {
						return;
					}
					jsonInfo.put("picMD5", picMD5);
					if(!(StringUtil.isEmpty(slice.getFragmentMd5()))){
						jsonInfo.put("fragmentMD5", slice.getFragmentMd5());
					}
					jsonInfo.put("picByteLength", unSentInfo.getPicByteLength());
					jsonInfo.put("fragmentLength", slice.getFragmentLength());
					jsonInfo.put("fragmentIndex", slice.getIndex());
					requestParams.put("info", jsonInfo.toString());
					JSONObject session = new JSONObject();
					session.put("uid", uid);
					session.put("appid", appId);
					session.put("picMD5", picMD5);
					// ts is in seconds, with the millisecond clock integer-divided by 1000, so
					// 12345 ms becomes 12.
					session.put("ts", System.currentTimeMillis() / 1000);
					session.put("businessID",((businessType == 0) ? "imp" : "imaa"));
					requestParams.put("session", session.toString());
					requestParams.put("type", "fragment");
					// Stored for setImageData; the slice data is sent as the raw body of this request.
					sliceBytes = slice.getBufferSize();
				} catch (JSONException e) {
					Logger.log("XGUploadLog", "", e);
				}
			}
		} else if (action.equals("meta")) {
			try {
				// Without an image md5 the meta request returns before super.prepareParams.
				if(TextUtils.isEmpty(picMD5)) {
					return;
				}
				
				JSONObject session = new JSONObject();
				session.put("uid", uid);
				session.put("appid", appId);
				session.put("picMD5", picMD5);
				session.put("businessID",((businessType == 0) ? "imp" : "imaa"));
				session.put("ts", System.currentTimeMillis() / 1000);
				requestParams.put("session", session.toString());
				requestParams.put("type", "meta");
				// info is the meta JSON string from the uploader's buildMetaJson, passed through
				// unchanged.
				requestParams.put("info", info);
				requestParams.put("mid", mid);
			} catch (JSONException e) {
				Logger.log("XGUploadLog", "", e);
			}
		}
		super.prepareParams(requestParams);
	}

	@Override
	protected void onResult(JSONObject response) {
		super.onResult(response);

		if (!JSONObject.NULL.equals(response)) {
			retCode = response.optInt("ret");
			switch (retCode) {
			case 10000:

				// The server echoes the md5 and index of the slice it stored, and marking that
				// SliceInfo sent lets a later resend pass skip it.
				int index = response.optInt("index");
				String sucPicMD5 = response.optString("picMD5");
				Logger.log("XGUploadLog", "sucess_picMD5 = " + sucPicMD5 + " , index = " + index);
				
				// index is tested with isNull because optInt returns 0 for a missing index, which
				// would otherwise mark slice 0.
				if (StringUtil.isEmpty(sucPicMD5) || response.isNull("index")) {
					return;
				}

				ImageInfo sucImageInfo = (ImageInfo) imageInfos.get(sucPicMD5);
				if (sucImageInfo == null) {
					return;
				}

				ArrayList slicesInfo0 = sucImageInfo.getSlices();

				if (slicesInfo0 != null && slicesInfo0.size() > 0) {
					SliceInfo tmp = (SliceInfo) slicesInfo0.get(index);
					tmp.setSent(true);
				}
				break;
			case 10001:
				// The failed slice is recorded only when its md5 is a key of the image map;
				// otherwise failedEntry keeps its previous values.
				index = response.optInt("index");
				String failPicMD5 = response.optString("picMD5");	
				Logger.log("XGUploadLog", "fail_picMD5 = " + failPicMD5 + " , index = " + index);
				
				Set<String> imgKeys = imageInfos.keySet();
				Iterator<String> it = imgKeys.iterator();

				while (it.hasNext()) {
					String key = it.next();
					if (key.equals(failPicMD5)) {
						failedEntry.setIndex(index);
						failedEntry.setPicMD5(failPicMD5);
					}
				}
				break;
			case 10006: // 已收到的分片
				// Keeps the server's map from md5 to received indexes, which ResponseHandler
				// passes to markSuccessSlices.
				JSONObject fragments = response.optJSONObject("receivedFragments");

				if (fragments != null && !JSONObject.NULL.equals(fragments)) {
					receivedFragments = fragments;
				}
				break;
			case 10012:
				// extra falls back to "" when absent; ResponseHandler hands it to the listener as
				// the final result.
				extra = response.optString("extra", "");
				break;
			}
		}
	}
}
