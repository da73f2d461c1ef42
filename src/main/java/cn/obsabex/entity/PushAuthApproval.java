/*
 * Push message whose content is an AuthFace, with no extra fields.
 */
package cn.obsabex.entity;

public class PushAuthApproval extends PushMessage<AuthFace> {
	private static final long serialVersionUID = 1969755620144547911L;
	
}
