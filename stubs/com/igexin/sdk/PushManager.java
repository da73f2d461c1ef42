/*
 * Stand-in for the push service's SDK (Getui): initialize makes the client id and hands it to the
 * app's push receiver, as the service does, by the broadcast "com.igexin.sdk.action.<package>"
 * with action 10002 and the id in "clientid". Alias requests are accepted.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		synchronized (this) {
			if (clientId == null) {
				clientId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean bindAlias(Context context, String alias) {
		return true;
	}

	public boolean unBindAlias(Context context, String alias) {
		return true;
	}
}
