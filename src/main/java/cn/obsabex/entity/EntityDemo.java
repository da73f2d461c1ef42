/*
 * A sample list item of the person picker.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class EntityDemo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
