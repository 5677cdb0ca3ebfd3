/*
 * Serializable holder for a single list of IMMessage objects; the list starts empty and can be
 * replaced through the setter.
 */
package com.ralratix.testtalk.chat.bean;

import com.tencent.android.talk.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @ClassName: IMListInfo
 * @Description: 封装所有聊天列表页面的信息
 */
public class IMListInfo implements Serializable {

	private static final long serialVersionUID = -6086926639445816828L;
	/**
	 * The setter stores the given list itself, so passing null makes the getter return null.
	 */
	private ArrayList<IMMessage> userAll = new ArrayList<IMMessage>();

	public void setUserAll(ArrayList<IMMessage> userAll) {
		this.userAll = userAll;
	}

	public ArrayList<IMMessage> getUserAll() {
		return userAll;
	}
}
