/*
 * One friend in a friend group, as the contact calls return it and the imuser table keeps it.
 * checked is only the pick state in the group picker.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class IMUser implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * setGroupId changes only this field; an IMUserGroup whose users list holds this object keeps
	 * holding it.
	 */
	private String id;
	private String groupId;
	private String friendId;
	private String friendName;
	/**
	 * friendName and nickName are separate fields, so a display that needs one name must pick
	 * which; either may be null.
	 */
	private String nickName;
	private String signature;
	private String profileImageUrl;
	private String friendPhone;
	private String friendEduId;
	/**
	 * checked is not transient, so serializing an IMUser also carries the picker's state; an
	 * object passed on in serialized form keeps its pick unless setChecked(false) is called first.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}

	public String getFriendEduId() {
		return friendEduId;
	}

	public void setFriendEduId(String friendEduId) {
		this.friendEduId = friendEduId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
