/*
 * A friend group of the login user with its friends; must marks the fixed group that cannot be
 * deleted.
 */
package cn.obsabex.entity;

import java.io.Serializable;
import java.util.List;

public class IMUserGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String userId;
	private boolean must;
	private List<IMUser> users;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isMust() {
		return must;
	}

	public void setMust(boolean must) {
		this.must = must;
	}

	public List<IMUser> getUsers() {
		return users;
	}

	public void setUsers(List<IMUser> users) {
		this.users = users;
	}
}
