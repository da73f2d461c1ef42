/*
 * One entry of the user's time line.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**
 * Has getters only: no method here assigns a field, so each one stays null unless something
 * outside the class fills it.
 */
public class TimeLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String school;
	private String content;
	private String imageUrl;

	public String getTime() {
		return time;
	}

	public String getSchool() {
		return school;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
