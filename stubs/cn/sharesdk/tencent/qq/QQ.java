/*
 * Stand-in for the QQ sign-in service's SDK (ShareSDK's QQ platform): signs in with the QQ account
 * that a run sets with setAccount; with none set, sign-in is cancelled.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";
	private static Db account;

	/** Sets the QQ account on the device; gender "m" or "f". openId null: no account. */
	public static synchronized void setAccount(String openId, String token, String nickname, String gender) {
		account = openId == null ? null : new Db(openId, token, nickname, gender);
	}

	@Override
	protected Db signIn() {
		synchronized (QQ.class) {
			return account;
		}
	}
}
