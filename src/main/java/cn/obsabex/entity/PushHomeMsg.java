/*
 * Push message whose content is a HomeMsg, with no extra fields.
 */
package cn.obsabex.entity;

public class PushHomeMsg extends PushMessage<HomeMsg> {
	private static final long serialVersionUID = -7630741352427935222L;

}
