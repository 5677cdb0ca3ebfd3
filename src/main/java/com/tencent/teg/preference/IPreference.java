/*
 * String store with two scopes, private and global, plus object storage by file name. The putters
 * report success as a boolean, and every method may throw.
 */
package com.tencent.teg.preference;

/**
 * 数据存储服务: values are encoded and encrypted before they are stored.
 */
public interface IPreference {
	String getPrivate(String key) throws Exception;

	boolean putPrivate(String key, String value) throws Exception;

	String getGlobal(String key) throws Exception;

	boolean putGlobal(String key, String value) throws Exception;

	String getGlobalDefault(String key) throws Exception;

	void putPrivateSerialization(String fileName, Object value) throws Exception;

	Object getPrivateSerialization(String fileName) throws Exception;
}
