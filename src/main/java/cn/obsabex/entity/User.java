/*
 * The logged-in account as the server sends it on login and as SystemEnv keeps it: ids, token,
 * names, contact data, profile photo, role (userType 1 student, 2 teacher, 3 parent) and the
 * switches for notification, privacy and bindings that the Me screens read and change.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so it can travel as an Intent extra
 * (ActBase.transfer takes a Serializable); SystemEnv keeps it as a JSON string instead.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * App.getLoginIMUserId builds the chat user name from this value with every "-" removed, so it
	 * must be non-null whenever that is called.
	 */
	private String id;
	/**
	 * There is no setter here; SystemEnv.setToken stores a token under its own preferences key,
	 * apart from this object.
	 */
	private String token;
	private String eduId;
	private String realName;
	private String nickName;
	private String email;
	private String phone;
	/**
	 * Read-only in this class, unlike phone, which has a setter.
	 */
	private String mobile;
	private String gender;
	private String birthday;
	private String signature;
	private String profileImageId;
	private String profileImageUrl;
	private String openId;
	/**
	 * No setter, so only incoming data fills it; if nothing does, it is 0, which is none of the
	 * three roles named above.
	 */
	private int userType;
	/**
	 * Kept as an int, unlike the on/off switches below; this class puts no range on it.
	 */
	private int disturb;
	/**
	 * Each boolean switch from here on is false until something sets it, so an account with no
	 * data reads as all switches off.
	 */
	private boolean bell;
	private boolean shake;
	private boolean qqBind;
	private boolean phoneBind;
	private boolean emailBind;
	private boolean showRealName;
	private boolean recommend;
	/**
	 * The Me screens change these switches through the setters; only id, token, eduId, mobile and
	 * userType are read-only.
	 */
	private boolean validate;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getEduId() {
		return eduId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getProfileImageId() {
		return profileImageId;
	}

	public void setProfileImageId(String profileImageId) {
		this.profileImageId = profileImageId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int getUserType() {
		return userType;
	}

	public int getDisturb() {
		return disturb;
	}

	public void setDisturb(int disturb) {
		this.disturb = disturb;
	}

	public boolean isBell() {
		return bell;
	}

	public void setBell(boolean bell) {
		this.bell = bell;
	}

	public boolean isShake() {
		return shake;
	}

	public void setShake(boolean shake) {
		this.shake = shake;
	}

	public boolean isQqBind() {
		return qqBind;
	}

	public void setQqBind(boolean qqBind) {
		this.qqBind = qqBind;
	}

	public boolean isPhoneBind() {
		return phoneBind;
	}

	public void setPhoneBind(boolean phoneBind) {
		this.phoneBind = phoneBind;
	}

	public boolean isEmailBind() {
		return emailBind;
	}

	public void setEmailBind(boolean emailBind) {
		this.emailBind = emailBind;
	}

	public boolean isShowRealName() {
		return showRealName;
	}

	public void setShowRealName(boolean showRealName) {
		this.showRealName = showRealName;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}
}
