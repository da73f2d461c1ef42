/*
 * A phone book entry matched with an account: eduNum and id are empty when no account has the
 * number.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class PhoneContact implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phoneNum;
	private String name;
	private String eduNum;
	private String id;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEduNum() {
		return eduNum;
	}

	public void setEduNum(String eduNum) {
		this.eduNum = eduNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
