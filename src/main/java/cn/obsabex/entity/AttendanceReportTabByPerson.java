/*
 * One student's totals in a class report.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**
 * Every field has only a getter, so shown code outside the class cannot change a row once built;
 * the counts are Strings and need parsing before any sum, such as realNum plus leaveNum.
 */
public class AttendanceReportTabByPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	private String studentId;
	private String eduNo;
	private String name;
	private String totalNum;
	private String realNum;
	private String leaveNum;
	private String absenceNum;

	public String getStudentId() {
		return studentId;
	}

	public String getEduNo() {
		return eduNo;
	}

	public String getName() {
		return name;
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
