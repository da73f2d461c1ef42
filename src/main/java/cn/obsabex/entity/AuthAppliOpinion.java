/*
 * One application with its approvers' opinions and attachments; buttonStatus "3" lets the
 * receiver decide.
 */
package cn.obsabex.entity;

import java.io.Serializable;
import java.util.List;

public class AuthAppliOpinion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String type;
	private String startTime;
	private String endTime;
	private String description;
	private String buttonStatus;
	/**
	 * getList and getFileList return the held lists themselves, not copies, so adding to or
	 * clearing a returned list changes this object; either list reads null when never filled, so
	 * check it before iterating.
	 */
	private List<AuthOpinion> list;
	private List<AuthAttachments> fileList;

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDescription() {
		return description;
	}

	public String getButtonStatus() {
		return buttonStatus;
	}

	public List<AuthOpinion> getList() {
		return list;
	}

	public List<AuthAttachments> getFileList() {
		return fileList;
	}
}
