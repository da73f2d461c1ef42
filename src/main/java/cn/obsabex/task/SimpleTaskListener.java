/*
 * Listener base that shows short Toasts for network, server and local errors using an optional
 * Context. It names tasks after the context's class and lets every error through onError, so
 * subclasses only supply onSuccess.
 */
package cn.obsabex.task;

import android.content.Context;
import android.widget.Toast;

/**
 * 本项目中，所有Task的Listener的基类
 */
public abstract class SimpleTaskListener extends TaskListenerAdapter {

	private Context context = null;

	public SimpleTaskListener() {
	}

	public SimpleTaskListener(Context context) {
		this.setContext(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public String getName(Object tag) {
		// For a context of class MainActivity and tag 3 this gives "MainActivity--3". With
		// neither, it returns an empty, non-null string, so GenericTask.log does not fall back to
		// its default name.
		StringBuilder resultSb = new StringBuilder(); 
		if (context != null)
			resultSb.append(context.getClass().getSimpleName());				
		if (tag != null) 
			resultSb.append("--" + tag.toString());
		return resultSb.toString();
	}

	@Override
	protected void onNetworkError(Object tag) {
		toast("发生网络错误");
	}

	private void toast(String message) {
		// Without a context no toast is shown, and the error is dropped silently.
		if (context != null)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onServerError(Object tag) {
		toast("调用服务器发生错误");
	}

	@Override
	protected void onLocalError(Integer errorCode, String errorMessage,
			Object tag) {
		toast("对不起，系统发生错误:" + errorMessage);
	}

	@Override
	protected boolean onError(TaskResult result, Object tag) {
		// Returning true makes TaskListenerAdapter go on to the handler for the specific status.
		return true;
	}

	@Override
	protected abstract void onSuccess(TaskResult.TaskResultItem item, Object tag);

}
