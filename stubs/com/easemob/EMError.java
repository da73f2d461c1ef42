/*
 * Stand-in for the chat service's SDK (Easemob): why the chat server dropped the connection.
 */
package com.easemob;

public class EMError {
	/** 帐号已经被移除 */
	public static final int USER_REMOVED = 1;
	/** 帐号在其他设备登陆 */
	public static final int CONNECTION_CONFLICT = 2;
}
