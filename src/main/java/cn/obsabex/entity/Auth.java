/*
 * One applicant's entry in the approval center: sender, receiver, leave type, last send time and
 * the number of requests.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class Auth implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sendId;
	private String sendName;
	private String receiveId;
	private String url;
	private String leaveType;
	private String sendTime;
	/**
	 * leaveNum is a count kept as text; sendTime, leaveNum and the leave type can be replaced,
	 * while the sender, receiver and url fields can only be read.
	 */
	private String leaveNum;

	public String getSendId() {
		return sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The accessor pair is spelled getleaveType and setleaveType with a lowercase l, so callers
	 * must use that exact spelling.
	 */
	public String getleaveType() {
		return leaveType;
	}

	public void setleaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getLeaveNum() {
		return leaveNum;
	}

	public void setLeaveNum(String leaveNum) {
		this.leaveNum = leaveNum;
	}
}
