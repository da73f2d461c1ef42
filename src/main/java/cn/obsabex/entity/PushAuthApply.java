/*
 * Push message carrying an AuthPersonList for a new leave application.
 */
package cn.obsabex.entity;

public class PushAuthApply extends PushMessage<AuthPersonList> {
	private static final long serialVersionUID = 3865841939620791610L;
	
}
