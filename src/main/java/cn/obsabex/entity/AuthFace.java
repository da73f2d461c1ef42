/*
 * One approver of a leave request with the answer given; isAgree "0" refused, "1" agreed.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AuthFace implements Serializable {
	private static final long serialVersionUID = 1L;
	private String processId;
	private String receiveId;
	private String name;
	private String isAgree;

	public String getProcessId() {
		return processId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public String getName() {
		return name;
	}

	public String getIsAgree() {
		return isAgree;
	}
}
