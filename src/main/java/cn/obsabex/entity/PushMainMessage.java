/*
 * A pushed message of the push_message_main table; isRead "1" marks it read.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class PushMainMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * msgId and uuid are two separate ids with their own setters, so setting one leaves the other
	 * unchanged.
	 */
	private String msgId;
	private String uuid;
	private String username;
	private String nick;
	private String title;
	private String content;
	private String url;
	/**
	 * type is a String here, while HomeMsg.type is an int, so converting needs Integer.parseInt,
	 * which throws NumberFormatException on null or non-numeric text.
	 */
	private String type;
	private String isPlatinfo;
	/**
	 * isRead is text, so read state is tested with "1".equals(getIsRead()); null or any other
	 * value counts as unread under that test.
	 */
	private String isRead;
	private String sendTime;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsPlatinfo() {
		return isPlatinfo;
	}

	public void setIsPlatinfo(String isPlatinfo) {
		this.isPlatinfo = isPlatinfo;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
