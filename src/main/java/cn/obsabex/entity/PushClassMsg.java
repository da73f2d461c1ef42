/*
 * A class request or notice (join, invite, exit, role change) as pushed and as the push_class
 * table keeps it; msgType is the push kind, the status fields hold the answer.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class PushClassMsg implements Serializable {
	/**
	 * Changing the fixed serialVersionUID makes PushClassMsg objects serialized under 1L fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The ids are kept as separate fields: uuId, userUuid with userId, and classUuid with classId;
	 * each has its own setter, so keeping a pair consistent is up to the caller.
	 */
	private String uuId;
	private String userUuid;
	private String userId;
	private String classUuid;
	private String classId;
	private String className;
	private String schoolId;
	private String schoolName;
	private String showName;
	private String name;
	private String userName;
	private String path;
	/**
	 * role and userRole are two separate ints with no shared setter, so setting one leaves the
	 * other as it was; both read 0 when never set.
	 */
	private int role;
	private int userRole;
	/**
	 * msgType is an int, so a message whose kind was never set reads as 0 rather than null.
	 */
	private int msgType;
	/**
	 * state, processResult, joinStatus, outStatus and formal are primitive ints that default to 0,
	 * so an answer that has not come yet cannot be told apart from a stored 0 by these fields
	 * alone.
	 */
	private int state;
	private String inviteId;
	/**
	 * agreeId with agreeName and fromId with fromName are filled by separate setters, so setting
	 * an id does not fill its name.
	 */
	private String agreeId;
	private String agreeName;
	private String fromId;
	private String fromName;
	/**
	 * sendTime and processTime are Strings, so any ordering by them is textual unless the caller
	 * parses them.
	 */
	private String sendTime;
	private String processTime;
	private int processResult;
	private int joinStatus;
	private int outStatus;
	private int formal;
	/**
	 * historyUuid is one more independent id string, and it reads null until setHistoryUuid is
	 * called.
	 */
	private String historyUuid;

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClassUuid() {
		return classUuid;
	}

	public void setClassUuid(String classUuid) {
		this.classUuid = classUuid;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public String getAgreeId() {
		return agreeId;
	}

	public void setAgreeId(String agreeId) {
		this.agreeId = agreeId;
	}

	public String getAgreeName() {
		return agreeName;
	}

	public void setAgreeName(String agreeName) {
		this.agreeName = agreeName;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getProcessTime() {
		return processTime;
	}

	public void setProcessTime(String processTime) {
		this.processTime = processTime;
	}

	public int getProcessResult() {
		return processResult;
	}

	public void setProcessResult(int processResult) {
		this.processResult = processResult;
	}

	public int getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(int joinStatus) {
		this.joinStatus = joinStatus;
	}

	public int getOutStatus() {
		return outStatus;
	}

	public void setOutStatus(int outStatus) {
		this.outStatus = outStatus;
	}

	public int getFormal() {
		return formal;
	}

	public void setFormal(int formal) {
		this.formal = formal;
	}

	public String getHistoryUuid() {
		return historyUuid;
	}

	public void setHistoryUuid(String historyUuid) {
		this.historyUuid = historyUuid;
	}
}
