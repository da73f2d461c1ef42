/*
 * One roll call in a student's report; status 0 absent, 1 signed, 2 on leave.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceReportStudent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String startTime;
	private String teacherName;
	private Integer status;

	public String getStartTime() {
		return startTime;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public Integer getStatus() {
		return status;
	}
}
