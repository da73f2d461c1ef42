/*
 * One row of the attendance list: for a teacher a class with its roll call counts, for a
 * student a teacher's roll call. checkDuration is the running roll call's time left in ms (0: none);
 * buttonStatus "0" not signed, "1" signed.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String checkId;
	private String classId;
	private String className;
	private String teacherId;
	private String teacherName;
	/**
	 * The teacher's longitude and latitude are primitive doubles with no setters, so a record
	 * without a position reads as 0.0, which the type cannot tell apart from a real zero
	 * coordinate.
	 */
	private double teacherLongitude;
	private double teacherLatitude;
	private String url;
	private String startTime;
	private String endTime;
	/**
	 * checkDuration is a long, so millisecond values such as 3,600,000 for one hour fit without
	 * overflow.
	 */
	private long checkDuration;
	/**
	 * The four count fields are Strings, so arithmetic such as a rate needs Integer.parseInt
	 * first, which throws NumberFormatException on null or non-numeric text; shouldBeNum can only
	 * be read, while realBeNum, leaveNum and lackNum have setters.
	 */
	private String shouldBeNum;
	private String realBeNum;
	private String leaveNum;
	private String lackNum;
	/**
	 * buttonStatus is compared with equals; a record never given a status reads null, which
	 * matches neither "0" nor "1".
	 */
	private String buttonStatus;

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public double getTeacherLongitude() {
		return teacherLongitude;
	}

	public double getTeacherLatitude() {
		return teacherLatitude;
	}

	public String getUrl() {
		return url;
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

	public long getCheckDuration() {
		return checkDuration;
	}

	public void setCheckDuration(long checkDuration) {
		this.checkDuration = checkDuration;
	}

	public String getShouldBeNum() {
		return shouldBeNum;
	}

	public String getRealBeNum() {
		return realBeNum;
	}

	public void setRealBeNum(String realBeNum) {
		this.realBeNum = realBeNum;
	}

	public String getLeaveNum() {
		return leaveNum;
	}

	public void setLeaveNum(String leaveNum) {
		this.leaveNum = leaveNum;
	}

	public String getLackNum() {
		return lackNum;
	}

	public void setLackNum(String lackNum) {
		this.lackNum = lackNum;
	}

	public String getButtonStatus() {
		return buttonStatus;
	}

	public void setButtonStatus(String buttonStatus) {
		this.buttonStatus = buttonStatus;
	}
}
