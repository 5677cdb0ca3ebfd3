/*
 * ORMLite table class for one message-center message. A string id is the primary key, and title,
 * content, time, image url, detail url and message type are all stored as strings with plain
 * getters and setters.
 */
package top.talvenia.tourist.model.datebase.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息中心的消息，id为服务器下发的消息id
 */
@DatabaseTable
public class MessageCenterInfo {

	/**
	 * Because this is the primary key, a create with an id already stored fails on the key,
	 * whereas ORMLite's createOrUpdate replaces the existing row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	/**
	 * "yyyy-MM-dd HH:mm:ss"，按字符串排序即按时间排序，用于取最新一条消息的时间
	 */
	@DatabaseField
	private String time;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String detailUrl;
	/**
	 * A free string; this class defines no fixed set of values for it.
	 */
	@DatabaseField
	private String msgType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
