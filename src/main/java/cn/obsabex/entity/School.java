/*
 * A school as the school search returns it and SearchSchoolDao keeps it: id is the school's uuid,
 * schoolId its number.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class School implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String schoolId;
	private String name;

	public School() {
	}

	/** ActSelectSchool's first row (id "-1") opens the new-school screen */
	public School(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
