/*
 * One tile of the home message list: type is the push kind, newNum the unread count.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class HomeMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uuid;
	private String msg;
	private String pic;
	private String url;
	private String title;
	/**
	 * type is an int here, while PushMainMessage keeps its type as a String, so moving a value
	 * between them needs Integer.parseInt or String.valueOf.
	 */
	private int type;
	private String sendTime;
	/**
	 * newNum is a primitive int, so a tile never given a count shows 0 unread; nothing in the
	 * class keeps it from going negative.
	 */
	private int newNum;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getNewNum() {
		return newNum;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}
}
