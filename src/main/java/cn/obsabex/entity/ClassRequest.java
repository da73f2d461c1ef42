/*
 * Push message whose content is a PushClassMsg, with no extra fields.
 */
package cn.obsabex.entity;

public class ClassRequest extends PushMessage<PushClassMsg> {
	private static final long serialVersionUID = -4116868342396026927L;
	
}
