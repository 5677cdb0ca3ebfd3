/*
 * Stores strings in an app-private SharedPreferences file or in Settings.System, and serialized
 * objects in app-private files. Keys and file names can be MD5-hashed first. Values are encoded
 * and then encrypted on write, and the steps run in reverse on read. A single shared instance
 * exists, and withContext must be called before any method that uses the stored context. The short
 * overloads use the defaults from Constants, while the long ones take the hashing flag and the
 * transform and cipher types explicitly.
 */
package com.tencent.teg.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.tencent.teg.encoding.EncodingProvider;
import com.tencent.teg.encoding.StringTransformer;
import com.tencent.teg.security.CipherFactory;
import com.tencent.teg.security.AesCipherProvider;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 提供安全的数据存储服务
 * 
 */
 @SuppressWarnings("deprecation")
public final class SecurePreferences  implements IPreference {
	// 单例模式
	private static SecurePreferences instance = null;

	static {
		// The static initializer creates the one instance, which every caller shares.
		instance = new SecurePreferences();
	}

	/**
	 * The context is replaced on the shared instance, so each later call uses whichever context
	 * was set most recently.
	 */
	public static SecurePreferences withContext(Context context) {
		instance.context = context;
		return instance;
	}

	private Context context;

	{
		context = null;
	}

	/**
	 * 先编码,再加密
	 * @throws Exception 
	 */
	private static String encryptValue(String value, int transformType, int cipherType) throws Exception {
		// A value that StringUtil.isEmpty accepts is returned as is. A type of zero or below skips
		// its step. Encoding happens before encryption, and decryptValue undoes the two steps in
		// the opposite order.
		if (StringUtil.isEmpty(value))
			return value;
		//编码
		if (transformType > 0)
			value = EncodingProvider.INSTANCE.getEncoder(transformType).encode(value);
		
		//加密
		if (cipherType > 0)
			value = CipherFactory.INSTANCE.getCipher(cipherType, null).encryptString2String(value);
		
		return value;
	}
	
	/**
	 * 按需对key进行MD5哈希
	 * @throws Exception 
	 */
	private static String hashKey(String key, boolean hashKey) throws Exception {
		// Reads and writes must use the same flag, otherwise they look up different keys.
		if (hashKey)
			return AndroidUtil.getMD5().digest(key);
		return key;
	}

	/**对应编码的解码
	 * @throws Exception */
	private static String decryptValue(String value, int transformType,
			int cipherType) throws Exception {
		if (StringUtil.isEmpty(value))
			return value;
		//解密
		if (cipherType > 0)
			value = CipherFactory.INSTANCE.getCipher(cipherType, null).dencryptString2String(value);
		//解码
		if (transformType > 0)
			value = EncodingProvider.INSTANCE.getEncoder(transformType).decode(value);
		
		return value;
	}

	/**使用默认的解密与解码方式读取全局存储 */
	public String getGlobalDefault(String key) throws Exception {
		// Uses the AES provider and the StringTransformer directly, gated by the default
		// constants, and decrypts before decoding, the same order as decryptValue.
		String value = Settings.System.getString(context.getContentResolver(), hashKey(key, Constants.HASH_KEY));
		if (!StringUtil.isEmpty(value)) {
			if (Constants.CIPHER_TYPE > 0)
				value = AesCipherProvider.create(null).dencryptString2String(value);
			if (Constants.TRANSFORM_TYPE > 0)
				value = StringTransformer.getInstance().decode(value);
		}
		return value;
	}
	
	/**利用SharedPreference存储在指定的xml文件中
	 * @see IPreference#getPrivate(String) */
	public String getPrivate(String key) throws Exception {
		return getPrivate(context, Constants.PREFERENCE_FILE, key, Context.MODE_PRIVATE,
				Constants.HASH_KEY, Constants.TRANSFORM_TYPE, Constants.CIPHER_TYPE);
	}

	public boolean putPrivate(String key, String value) throws Exception {
		return putPrivate(context, Constants.PREFERENCE_FILE, key, value, Context.MODE_PRIVATE,
				Constants.HASH_KEY, Constants.TRANSFORM_TYPE, Constants.CIPHER_TYPE);
	}

	public void putPrivateSerialization(String fileName, Object value)
			throws Exception {
		putPrivateSerialization(context, Constants.SERIALIZATION_PREFIX + fileName,value, Context.MODE_PRIVATE,
				Constants.HASH_KEY);
	}

	public Object getPrivateSerialization(String fileName) throws Exception {
		return getPrivateSerialization(context, Constants.SERIALIZATION_PREFIX + fileName,
				Constants.HASH_KEY);
	}

	public boolean putGlobal(String key, String value) throws Exception {
		return putGlobal(key, value, Constants.HASH_KEY, Constants.TRANSFORM_TYPE, Constants.CIPHER_TYPE);
	}

	public String getGlobal(String global) throws Exception {
		return getGlobal(global, Constants.HASH_KEY, Constants.TRANSFORM_TYPE, Constants.CIPHER_TYPE);
	}

	public boolean putGlobal(String key, String value, boolean hashKey,
			int transformType, int securType) throws Exception {

		// The key is hashed and the value is encoded and encrypted before the string is written to
		// the system settings table.
		return Settings.System.putString(context.getContentResolver(), hashKey(key, hashKey), SecurePreferences.encryptValue(value, transformType, securType));
	}

	public String getGlobal(String global, boolean hashKey,
			int transformType, int securType) throws Exception {
		String g = Settings.System.getString(context.getContentResolver(), hashKey(global, hashKey));
		return decryptValue(g, transformType, securType);
	}

	public boolean putPrivate(Context context, String file, String key, String value, int mode, boolean hashKey,
			int transformType, int securType) throws Exception {
		SharedPreferences sharefpref = context.getSharedPreferences(
				file, mode);

		SharedPreferences.Editor editor = sharefpref.edit();
		// The same key hashing and value encoding apply here as in the global store. commit writes
		// synchronously and returns whether the write succeeded.
		editor.putString(hashKey(key, hashKey),
				SecurePreferences.encryptValue(value, transformType, securType));

		return editor.commit();
	}

	public String getPrivate(Context context, String file, String key, int mode, boolean hashKey,
			int transformType, int securType) throws Exception {
		SharedPreferences sharefpref = context.getSharedPreferences(file, mode);
		// A missing key gives null, which goes through decryptValue unchanged.
		String p = sharefpref.getString(hashKey(key,hashKey), null);
		return decryptValue(p, transformType, securType);
	}

	public void putPrivateSerialization(Context context, String fileName, Object value, int mode,
			boolean hashFileName) throws Exception {

		// The file name, already prefixed by the short overload, may be hashed. The value must be
		// Serializable, or writeObject throws.
		FileOutputStream out = context.openFileOutput(hashKey(fileName, hashFileName), mode);

		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(value);

		oout.close();
		out.close();
	}

	public Object getPrivateSerialization(Context context, String fileName, boolean hashFileName) throws Exception {
		// openFileInput throws FileNotFoundException when nothing was stored under this name.
		FileInputStream is = context.openFileInput(hashKey(fileName, hashFileName));

		ObjectInputStream ois = new ObjectInputStream(is);
		Object obj = ois.readObject();
		ois.close();
		is.close();
		return obj;
	}
}
