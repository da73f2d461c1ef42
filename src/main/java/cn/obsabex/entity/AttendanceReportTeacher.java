/*
 * One student of a roll call in the teacher's report; type "0" absent, "1" signed, "2" on
 * leave.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceReportTeacher implements Serializable {
	private static final long serialVersionUID = 1L;
	private String eduo;
	private String name;
	private String type;

	public String getEduo() {
		return eduo;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
