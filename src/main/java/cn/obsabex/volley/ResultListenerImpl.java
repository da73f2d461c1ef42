/*
 * Default ResultLinstener: success does nothing, each failure shows its own toast. Screens
 * extend it and override what they handle.
 */
package cn.obsabex.volley;

import android.content.Context;
import android.widget.Toast;

public class ResultListenerImpl implements ResultLinstener {

	private Context context;

	public ResultListenerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(String result) {
	}

	@Override
	public void onSetTag(String tag) {
	}

	@Override
	public void onError() {
		toast("请求失败，请稍后重试");
	}

	@Override
	public void onNoConnectionError() {
		toast("无网络连接，请检查网络设置");
	}

	@Override
	public void onServerError() {
		toast("服务器异常，请稍后重试");
	}

	@Override
	public void onIOError() {
		toast("数据解析异常");
	}

	@Override
	public void onTimeOutError() {
		toast("网络连接超时，请稍后重试");
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
