/*
 * Handles the cn.obsabex.TOKENRECEIVER broadcast by toasting an authorization warning and opening
 * ActLogin; broadcasts with any other action are ignored.
 */
package cn.obsabex.volley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obsabex.jiaoyuhao.ActLogin;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.util.UIUtil;

//授权失效时提示并跳转到登录页
public class TokenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first so a null action gives false instead of throwing.
		if ("cn.obsabex.TOKENRECEIVER".equals(intent.getAction())) {
			UIUtil.doToast("未正确授权\n可能原因：您长时间未进行操作，请重新尝试");

			Intent intentLogin = new Intent(App.getInstance()
					.getApplicationContext(), ActLogin.class);
			// NEW_TASK lets the start succeed from a receiver context; CLEAR_TOP with SINGLE_TOP
			// reuses an existing ActLogin and drops activities above it.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			context.startActivity(intentLogin);
		}

	}

}
