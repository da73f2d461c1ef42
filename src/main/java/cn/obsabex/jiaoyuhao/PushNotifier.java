/*
 * Builds and posts a status-bar notification for a push message, and the message's type number
 * picks the screen opened on tap. Before building it, the app's login state is restored from the
 * saved user, or from an empty User if none is saved. Sound and vibration follow the logged-in
 * user's bell and shake settings when that user has an id. The type also serves as the
 * notification id.
 */
package cn.obsabex.jiaoyuhao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.contact.ActClassRequestList;
import cn.obsabex.jiaoyuhao.contact.ActNewFriend;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordMain;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthCenter;

public class PushNotifier {

	private NotificationManager notificationManager;
	private Context context;

	public PushNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String title, String msg, String ticker, int type) {
		SystemEnv.setFinish(false);
		App.isInit = true;
		User user = SystemEnv.getUser();
		// An empty User keeps login from receiving null; if its id is empty, the sound and
		// vibration settings below are skipped.
		if (user == null) {
			user = new User();
		}
		App.getInstance().login(user);

		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.defaults = Notification.DEFAULT_LIGHTS;// 默认开启指示灯
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置它的状态是自动取消
		notification.when = System.currentTimeMillis(); // 设置通知事件发生的时间
		notification.tickerText = ticker;
		User loginUser = App.getInstance().getLoginUser();
		// The settings map as follows: bell and shake give DEFAULT_ALL; bell only gives lights and
		// sound; shake only gives lights and vibration; neither leaves lights alone, the same as
		// when the user has no id.
		if (loginUser != null
				&& !TextUtils.isEmpty(loginUser.getId())) {
			if (loginUser.isBell()) { // 开启声音?
				if (loginUser.isShake()) { // 开启震动?
					notification.defaults = Notification.DEFAULT_ALL;
				} else {
					notification.defaults = Notification.DEFAULT_LIGHTS
							| Notification.DEFAULT_SOUND;
					notification.vibrate = null;
				}
			} else {
				if (loginUser.isShake()) { // 开启震动?
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				} else {
					notification.sound = null;
					notification.vibrate = null;
				}
			}
		}

		Intent intent = new Intent();
		// Cases 5101 to 5603 share one target through fall-through; any unlisted type opens the
		// welcome screen, so the app starts from its splash flow.
		switch (type) {
		case 1001:
			intent.setClass(context, ActAttendanceRecordMain.class);
			break;
		case 1002:
			intent.setClass(context, ActAttendanceRecordMain.class);
			break;
		case 0:
		case 1:
		case 2:
		case 3:
			intent.setClass(context, ActMains.class);
			intent.putExtra("notify", "main");
			break;
		case 31:
			intent.setClass(context, ActNewFriend.class);
			break;
		case 1101:
			intent.setClass(context, ActAuthCenter.class);
			break;
		case 1102:
			intent.setClass(context, ActAuthCenter.class);
			break;
		case 1103:
			intent.setClass(context, ActAuthCenter.class);
			break;

		case 5101:
		case 5102:
		case 5103:

		case 5201:

		case 5202:

		case 5203:

		case 5601:
		case 5602:
		case 5603:
			intent.setClass(context, ActClassRequestList.class);
			break;
		default:
			intent.setClass(context, ActWelcome.class);
			break;
		}

		// FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an Activity; the
		// other flags keep the opened screen out of recents and history, and bring an existing
		// instance to the top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果要启动的Activity实例已经存在与当前的Task中，就把这个Activity实例之上的所有Activity实例压出堆栈，使之成为栈顶。
		// Request code 0 with FLAG_UPDATE_CURRENT means a later notification whose intent matches
		// an existing pending one, such as two auth-center types, updates that pending intent's
		// extras instead of creating a separate one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);// 以启动一个Activity的形式被调用，arg1可以为0，
		notification.setLatestEventInfo(context, title, msg, contentIntent);
		// Using type as the id means a new message of the same type replaces the earlier
		// notification instead of stacking, while different types appear side by side.
		notificationManager.notify(type, notification);
	}

}
