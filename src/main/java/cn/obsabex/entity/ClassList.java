/*
 * One class as the class list and class detail calls return it: ids, names, school, image,
 * member count, the login user's role in it (1 member, 2 manager, 3 head teacher) and the
 * message setting (clazzmesconf 1 remind, 2 silent, 3 blocked).
 */
package cn.obsabex.entity;

import java.io.Serializable;
import java.util.List;

public class ClassList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uuId;
	private String classUuid;
	private String classId;
	private String className;
	private String showName;
	private String schoolUuid;
	private String schoolId;
	private String schoolName;
	private String path;
	private String count;
	private String declaretion;
	private String graduationTime;
	private int role;
	private int clazzmesconf;
	private List<ClassImage> imageList;

	public String getUuId() {
		return uuId;
	}

	public String getClassUuid() {
		return classUuid;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getShowName() {
		return showName;
	}

	public String getSchoolUuid() {
		return schoolUuid;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getPath() {
		return path;
	}

	public String getCount() {
		return count;
	}

	public String getDeclaretion() {
		return declaretion;
	}

	public String getGraduationTime() {
		return graduationTime;
	}

	public int getRole() {
		return role;
	}

	public int getClazzmesconf() {
		return clazzmesconf;
	}

	public List<ClassImage> getImageList() {
		return imageList;
	}
}
