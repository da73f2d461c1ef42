/*
 * A teacher the student can pick for an attendance report.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AttendanceReportFilterStudent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uuId;
	private String name;

	public String getUuId() {
		return uuId;
	}

	public String getName() {
		return name;
	}
}
