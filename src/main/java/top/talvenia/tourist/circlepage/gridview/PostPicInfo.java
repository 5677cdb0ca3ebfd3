/*
 * Serializable bean for one picture in the post grid. state and currProgressValue read 0 until
 * set, and no setter checks its value against a range.
 */
package top.talvenia.tourist.circlepage.gridview;

import java.io.Serializable;

/**
 * 网格中一张待发布的图片：本地路径、上传状态（见PhotoUploadListener）、上传进度（0..1000）
 */
public class PostPicInfo implements Serializable {

	private String picPath;

	private int state;

	private int currProgressValue;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrProgressValue() {
		return currProgressValue;
	}

	public void setCurrProgressValue(int currProgressValue) {
		this.currProgressValue = currProgressValue;
	}
}
