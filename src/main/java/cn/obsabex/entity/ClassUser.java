/*
 * One member of a class as the member and manager lists show it; role 2 is manager, 3 head
 * teacher.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class ClassUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userUuid;
	private String classUuid;
	private String name;
	private String path;
	private int role;

	public String getUserUuid() {
		return userUuid;
	}

	public String getClassUuid() {
		return classUuid;
	}

	public void setClassUuid(String classUuid) {
		this.classUuid = classUuid;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getRole() {
		return role;
	}
}
