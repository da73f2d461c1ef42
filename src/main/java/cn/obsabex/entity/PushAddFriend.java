/*
 * Push message whose content is an AddFriendMsg, with no extra fields.
 */
package cn.obsabex.entity;

public class PushAddFriend extends PushMessage<AddFriendMsg> {
	private static final long serialVersionUID = 1108156719625453458L;
	
}
