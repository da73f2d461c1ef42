/*
 * A friend request sent or received, as pushed and as the addfriendreq table keeps it. agree
 * is "0" waiting, "1" accepted, "2" refused.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**
 * Changing the fixed serialVersionUID makes AddFriendMsg objects serialized under 1L fail to
 * deserialize.
 */
public class AddFriendMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * createTime is kept as a String, so any ordering by it compares characters rather than time
	 * values unless the caller parses it first.
	 */
	private String createTime;
	private String friendId;
	private String friendName;
	/**
	 * fromMe is a primitive boolean, so an object never given a value reads as false, with no
	 * separate unknown state.
	 */
	private boolean fromMe;
	private String groupId;
	private String nickName;
	private String profileImageUrl;
	private String signature;
	private String message;
	/**
	 * agree holds its state as text, so callers compare with equals, for example
	 * "1".equals(getAgree()); that form also returns false, rather than throwing, while agree is
	 * still null.
	 */
	private String agree;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public boolean isFromMe() {
		return fromMe;
	}

	public void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}
}
