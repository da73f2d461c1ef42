/*
 * A person near the login user: distance in metres, time of the last position.
 */
package cn.obsabex.entity;

import java.io.Serializable;

public class NearBy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String profileImageUrl;
	private String signature;
	private double distance;
	private String time;

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getSignature() {
		return signature;
	}

	public double getDistance() {
		return distance;
	}

	public String getTime() {
		return time;
	}
}
