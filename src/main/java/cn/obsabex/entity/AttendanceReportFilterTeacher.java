/*
 * A class the teacher can pick for an attendance report.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceReportFilterTeacher implements Serializable {
	private static final long serialVersionUID = 1L;
	private String classUuid;
	private String className;

	public String getClassUuid() {
		return classUuid;
	}

	public String getClassName() {
		return className;
	}
}
