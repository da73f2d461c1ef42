/*
 * One student of a roll call: flag "1" signed, "2" on leave; distance in metres ("-1.0" no
 * position), isSign as the server echoes a mark or a revoke.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceRecordClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private String checkId;
	private String classId;
	private String studentId;
	private String studentName;
	private String url;
	/**
	 * flag has a setter while showFlag does not, so changing flag through setFlag leaves showFlag
	 * as it was.
	 */
	private String flag;
	private String showFlag;
	private String isSign;
	/**
	 * distance is text: Double.parseDouble("-1.0") gives -1.0, below any real distance, so a
	 * numeric test such as distance < 100 counts a missing position as near unless -1.0 is checked
	 * first.
	 */
	private String distance;
	private String locationTime;
	/**
	 * absenceNum and leaveNum are counts kept as Strings; absenceNum can be set, while leaveNum
	 * can only be read.
	 */
	private String absenceNum;
	private String leaveNum;

	public String getCheckId() {
		return checkId;
	}

	public String getClassId() {
		return classId;
	}

	public String getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getUrl() {
		return url;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getShowFlag() {
		return showFlag;
	}

	public String getIsSign() {
		return isSign;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}

	public String getAbsenceNum() {
		return absenceNum;
	}

	public void setAbsenceNum(String absenceNum) {
		this.absenceNum = absenceNum;
	}

	public String getLeaveNum() {
		return leaveNum;
	}
}
