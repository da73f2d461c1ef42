/*
 * One member photo shown on the class detail screens.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class ClassImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;

	public String getPath() {
		return path;
	}
}
