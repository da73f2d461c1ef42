/*
 * Stand-in for the QQ sign-in service's SDK (ShareSDK): a sign-in platform. showUser signs in with
 * the account that the service gives (signIn) and answers the listener on the main looper:
 * onComplete with the account in getDb(), or onCancel when the service gives none.
 * removeAccount forgets the signed-in account.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	private static final int ACTION_USER_INFO = 1;
	private PlatformActionListener listener;
	private Db db;

	/** @return the account the service signs in with, or null when nobody signs in */
	protected abstract Db signIn();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** @param account whose data to read; null for the signed-in user */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				Db signedIn = signIn();
				if (signedIn == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFO);
					return;
				}
				db = signedIn;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("nickname", db.getUserName());
				res.put("gender", db.getUserGender());
				listener.onComplete(Platform.this, ACTION_USER_INFO, res);
			}
		});
	}

	/** @return the signed-in account, null before showUser or after removeAccount */
	public Db getDb() {
		return db;
	}

	public void removeAccount() {
		db = null;
	}

	/** A signed-in account: open id, token, nickname and gender ("m" or "f"). */
	public static class Db {
		private final String userId, token, userName, userGender;

		public Db(String userId, String token, String userName, String userGender) {
			this.userId = userId;
			this.token = token;
			this.userName = userName;
			this.userGender = userGender;
		}

		public String getUserId() {
			return userId;
		}

		public String getToken() {
			return token;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserGender() {
			return userGender;
		}
	}
}
