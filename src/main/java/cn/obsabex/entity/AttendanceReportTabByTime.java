/*
 * One roll call's totals in a class report.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**
 * All fields are read-only through the class; the four counts arrive as text, so Integer.parseInt
 * is needed before arithmetic, and a null count throws NumberFormatException there.
 */
public class AttendanceReportTabByTime implements Serializable {
	private static final long serialVersionUID = 1L;
	private String checkId;
	private String startTime;
	private String totalNum;
	private String realNum;
	private String leaveNum;
	private String absenceNum;

	public String getCheckId() {
		return checkId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public String getRealNum() {
		return realNum;
	}

	public String getLeaveNum() {
		return leaveNum;
	}

	public String getAbsenceNum() {
		return absenceNum;
	}
}
