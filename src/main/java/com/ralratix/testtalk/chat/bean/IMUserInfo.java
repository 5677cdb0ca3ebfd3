/*
 * Describes an IM user by type, phone, name and avatar, and ties these fields to one id string.
 * The four-argument constructor joins the fields as type#phone#name#avatar, Base64-encodes the
 * UTF-8 bytes and swaps "/" for "#" to form the id. convertBase64ToIMUserInfo reverses these steps
 * and caches each parsed user in a static map keyed by the id. The five-argument constructor
 * accepts an id as given and does not check it against the fields.
 */
package com.ralratix.testtalk.chat.bean;

import android.text.TextUtils;

import top.talvenia.tourist.crypt.utils.Base64;
import top.talvenia.tourist.utils.LogU;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: IMUserInfo
 * @Description: 用来封装IM用户信息的类，用来绑定用户头像、进行字段转换等
 */
public class IMUserInfo implements Serializable {
	private static final String LOG_TAG = IMUserInfo.class.getSimpleName();
	/***
	 * 头像字段的前面部分,http
	 */
	public static final String HTTP_PRE ="http:";
	/***
	 * 头像字段的前面部分,oss路径
	 */
	public static final String AVATER_PRE ="http://avatar-bucket.example";
	
	/***
	 * 分隔符，type phone name avatar url使用#分割
	 */
	public static final String INTERVAL ="#";
	
	public static final String BLANK_REPLACE ="";
	
	/***
	 * 用来替换base64中的"/"
	 */
	public static final String FILE_SEPERATOR_REPLACE ="#";
	
	/**
	 * Created lazily on the first parse and shared by all callers; this class never removes
	 * entries from it.
	 */
	private static Map<String, IMUserInfo> userInfoMap;

	private String avater;// 头像字段
	private int type;// 用户类型
	private String name;// 用户名
	private String phone;// 手机号
	private String imId;// 用户对应的IMId

	public IMUserInfo(String avater, String name, String phone, int type) {
		this.avater = avater;
		this.name = name;
		this.phone = phone;
		this.type = type;
		
		// For example, type 2, phone "123", name "abc" and avatar "x.png" give "2#123#abc#x.png".
		// The fields must not contain "#" for convertBase64ToIMUserInfo to split them back in the
		// right places.
		String src = String.format("%d%s%s%s%s%s%s", type, INTERVAL,phone,INTERVAL,name,INTERVAL,this.avater);

		LogU.d(LOG_TAG, "src is:"+src);
		try {
			// Spaces are stripped and "/" becomes "#", so the id contains no "/"; if the encoding
			// throws, imId stays null.
			this.imId = Base64.encode(src.getBytes("UTF-8")).replaceAll(" ", "").replaceAll("/", FILE_SEPERATOR_REPLACE);
			LogU.d(LOG_TAG, "imId is:"+this.imId);
			LogU.d(LOG_TAG, "imId size is:"+this.imId.length());
			LogU.d(LOG_TAG, "IMUserInfo is:"+this.toString());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public IMUserInfo(String avater, String name, String phone, int type, String imId) {
		this.avater = avater;
		this.imId = imId;
		this.name = name;
		this.phone = phone;
		this.type = type;
	}
	

	public String getAvater() {
		return avater;
	}
	/**
	 * 
	 * @Title: getImId
	 * @Description: imId为base64编码格式,"#"代替base64中的"/"
	 * @return String
	 */
	public String getImId() {
		return imId;
	}
	
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "IMUserInfo{" +
				"avater='" + avater + '\'' +
				", type=" + type +
				", name='" + name + '\'' +
				", phone='" + phone + '\'' +
				", imId='" + imId + '\'' +
				'}';
	}

	/**
	 * 
	 * @Title: convertBase64ToIMUserInfo
	 * @Description: 解析base64为{@link IMUserInfo}。imId为base64编码格式,"#"代替base64中的"/"
	 * @param base64Code 需要解码的base64
	 * @return 根据base64解码后解析出来的{@link IMUserInfo}
	 */
	public static IMUserInfo convertBase64ToIMUserInfo(String base64Code){
		IMUserInfo userInfo = null;
		if (userInfoMap == null) {
			userInfoMap = new HashMap<String, IMUserInfo>();
		} 
		
		// Entries are stored under the id as given, so a later lookup of the same id hits.
		if (userInfoMap.containsKey(base64Code)) {
			userInfo = userInfoMap.get(base64Code);
			return userInfo;
		} else {
			//在base64解码前，必须将#还原为/
			String imId = base64Code.replaceAll(FILE_SEPERATOR_REPLACE, "/");
			String src = new String(Base64.decode(imId));
			LogU.d(LOG_TAG, "urlDecode result is:"+src);
			int type = -1;
			String phone = "";
			String name = "";
			String avater = "";
			// An empty decode result caches nothing and falls through to return null.
			if (!TextUtils.isEmpty(src)) {
				// String.split drops trailing empty strings, so "2#123#abc#" yields three parts
				// and avater stays ""; any parts after the fourth are ignored.
				String[] infos = src.split(INTERVAL);
				if (infos != null) {
					for (int i = 0; i < infos.length; i++) {
						switch (i) {
						case 0:
							// A non-numeric first part makes Integer.valueOf throw
							// NumberFormatException, which this method does not catch.
							type = Integer.valueOf(infos[i]);
							break;

						case 1:
							phone = infos[i];
							break;
							
						case 2:
							name = infos[i];
							break;
							
						case 3:
							avater = infos[i];
							break;
							
						default:
							break;
						}
						
					}
					
					//解析字符串
					userInfo = new IMUserInfo(avater, name, phone, type, base64Code);
					userInfoMap.put(base64Code, userInfo);
					return userInfo;
				}
			}
		}
		
		// Reached only when the decoded text is empty.
		return null;
	}

}
