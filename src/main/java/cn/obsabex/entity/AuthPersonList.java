/*
 * Carries one leave request as plain strings: applicant, process, leave type, description, start,
 * end and creation times, a URL and a nested list of AuthFace entries. It is the content type of
 * both PushAuthApply and PushAuthIsCancel, so one shape serves a new application and a
 * cancellation report. Status fields such as buttonStatus, isAgree and isRecall hold code values
 * as strings rather than enums. Any value, including null, can be stored, so readers must check
 * them themselves.
 */
package cn.obsabex.entity;

import java.io.Serializable;
import java.util.List;

public class AuthPersonList implements Serializable {
	private static final long serialVersionUID = -3550760551104503820L;
	private String sendId; //sendId：申请者userId ，sendName：申请者姓名
	private String processId;
	private String sendName;
	private String leaveType;
	private String describe;
	/**
	 * Times are raw strings. Nothing here parses them, checks their format, or checks that endTime
	 * comes after startTime.
	 */
	private String startTime;
	private String endTime;
	private String creatTime;
	private String url;
	/**
	 * Stays null until setList is called, so readers must check before iterating. The list is
	 * stored by reference, not copied.
	 */
	private List<AuthFace> list;
	private String buttonStatus; //0未督办，1督办
	private String isAgree; //null发送，3：未处理，0不同意，1同意
	private String receiveId;
	private String isRecall; //是否归档 99
	private String type;
	private String isScroll;
	/**
	 * A second set of times, separate from creatTime, startTime and endTime. Nothing keeps the two
	 * sets in step.
	 */
	private String pushCreatTime;
	private String pushEndTime;
	private String pushStartTime;
	
	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<AuthFace> getList() {
		return list;
	}

	public void setList(List<AuthFace> list) {
		this.list = list;
	}
	
	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}
	
	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public String getButtonStatus() {
		return buttonStatus;
	}

	public void setButtonStatus(String buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

	public String getIsRecall() {
		return isRecall;
	}

	public void setIsRecall(String isRecall) {
		this.isRecall = isRecall;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsScroll() {
		return isScroll;
	}

	public void setIsScroll(String isScroll) {
		this.isScroll = isScroll;
	}

	public String getPushCreatTime() {
		return pushCreatTime;
	}

	public void setPushCreatTime(String pushCreatTime) {
		this.pushCreatTime = pushCreatTime;
	}

	public String getPushEndTime() {
		return pushEndTime;
	}

	public void setPushEndTime(String pushEndTime) {
		this.pushEndTime = pushEndTime;
	}

	public String getPushStartTime() {
		return pushStartTime;
	}

	public void setPushStartTime(String pushStartTime) {
		this.pushStartTime = pushStartTime;
	}
	
	
}
