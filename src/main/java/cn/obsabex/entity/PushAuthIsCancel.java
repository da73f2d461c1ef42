/*
 * Push message carrying an AuthPersonList for a leave cancellation.
 */
package cn.obsabex.entity;

public class PushAuthIsCancel extends PushMessage<AuthPersonList> {
	private static final long serialVersionUID = -3622477465392388697L;
	
}
