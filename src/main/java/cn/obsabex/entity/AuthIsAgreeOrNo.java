/*
 * Records one approval decision as plain strings: who sent the request, the receiver at this
 * level, the approver, the agree flag and a suggestion text. It is Serializable, so an instance
 * can be written out and restored with its fields intact. Every field stays null until its setter
 * is called.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class AuthIsAgreeOrNo implements Serializable {
	private static final long serialVersionUID = -4027857148741529308L;
//	receiveId：本级受理人，  approveId：审核人， isAgree： 是否同意
	private String sendId;
	private String receiveId;
	private String approveId;
	private String isAgree;
	private String suggestion;
	
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getReceiveId() {
		return receiveId;
	}
	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}
	public String getApproveId() {
		return approveId;
	}
	public void setApproveId(String approveId) {
		this.approveId = approveId;
	}
	public String getIsAgree() {
		return isAgree;
	}
	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}
	public String getSuggestion() {
		return suggestion;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
}
