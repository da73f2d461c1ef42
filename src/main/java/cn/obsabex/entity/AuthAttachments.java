/*
 * An attachment of an application.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AuthAttachments implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * fileName has no setter and reads null when never filled.
	 */
	private String fileName;

	public String getFileName() {
		return fileName;
	}
}
