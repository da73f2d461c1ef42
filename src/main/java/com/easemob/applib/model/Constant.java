/*
 * Shared string keys: an account-removal flag, reserved item ids for the chat room, new friends
 * and group entries, and message attribute names marking voice or video calls.
 */
package com.easemob.applib.model;

public class Constant {
	/**
	 * 参数定义
	 */
	//账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	//聊天室id
	public static final String CHAT_ROOM = "item_chatroom";
	//新朋友id
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	//群id	
	public static final String GROUP_USERNAME = "item_groups";
	
	//	通话消息
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	//	视频消息
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
