/*
 * The newest app version: inVersion is its version code, appAddress the download address.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String inVersion;
	private String appAddress;

	public String getInVersion() {
		return inVersion;
	}

	public String getAppAddress() {
		return appAddress;
	}
}
