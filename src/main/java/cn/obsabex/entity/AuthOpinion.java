/*
 * One approver's opinion on an application; isAgree "0" refused.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AuthOpinion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	/**
	 * isAgree is text, so "0".equals(getIsAgree()) tests refusal; a null value gives false in that
	 * test, and suggestion may be null too.
	 */
	private String isAgree;
	private String suggestion;

	public String getUserName() {
		return userName;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public String getSuggestion() {
		return suggestion;
	}
}
