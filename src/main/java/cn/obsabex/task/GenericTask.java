/*
 * Base AsyncTask that passes each lifecycle step to an optional TaskListener, together with a tag
 * object the caller sets, and logs each step under TAG. Subclasses implement _doInBackground, and
 * doInBackground wraps it so that any exception becomes a LOCALERROR result. As an Observer, the
 * task cancels itself when notified with TaskManager.CANCEL_ALL while running. Set the listener
 * and the tag before execute, because the callbacks read both.
 */
package cn.obsabex.task;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public abstract class GenericTask extends
		AsyncTask<TaskRequest, Object, TaskResult> implements Observer {
	private static final String TAG = "GenericTask";
	/**
	 * 随着task的生成，说明该Task执行前应该的处理事件， 以及Task完成后的执行界面的刷新，做这些事情任务的描述将放在TaskListener，
	 * 也就是这里设计是一个观察者模式
	 */
	private TaskListener taskListener = null;

	/**
	 * 设置TaskListener 实现观察者的接口
	 * 
	 * @param taskListener
	 */
	public void setListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public TaskListener getListener() {
		return taskListener;
	}

	protected abstract TaskResult _doInBackground(TaskRequest... params);

	/**
	 * Exposes AsyncTask's protected publishProgress; the values reach onProgressUpdate on the main
	 * thread, where only the first one goes to the listener.
	 */
	public void doPublishProgress(Object... values) {
		super.publishProgress(values);
	}

	protected void onCancelled() {
		super.onCancelled();
		if (taskListener != null)
			taskListener.onCancelled(this, tagObject);
		log("已取消");
	}

	/**
	 * Nothing shown changes this flag, so log always writes.
	 */
	private boolean isDebug = true;

	/**
	 * Prefixes the message with the listener's getName(tag), or with "任务" when that is null; a
	 * null message becomes empty.
	 */
	public final void log(String s) {
		if (!isDebug)
			return;
		String taskName = null;
		if (taskListener != null)
			taskName = taskListener.getName(tagObject);
		if (taskName == null)
			taskName = "任务";
		if (s == null)
			s = "";
		Log.d(TAG, taskName + s);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		log("执行返回到主线程:" + result.toString());
		if (taskListener != null)
			taskListener.onPostExecute(this, result, tagObject);
		log("执行完成");
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to Integer, so notifications must carry an Integer; tasks not in
		// RUNNING state ignore them. cancel(true) may interrupt the worker thread, and AsyncTask
		// then delivers onCancelled instead of onPostExecute.
		if (TaskManager.CANCEL_ALL == (Integer) data
				&& this.getStatus() == Status.RUNNING) {
			this.cancel(true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		log("准备执行开始");
		if (taskListener != null)
			taskListener.onPreExecute(this, tagObject);
		log("准备进入后台线程");
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// With null or empty values the listener is skipped, but the change is still logged.
		if (taskListener != null)
			if (values != null && values.length > 0)
				taskListener.onProgressUpdate(this, values[0], tagObject);
		log("进度发生变更");
	}

	@Override
	protected TaskResult doInBackground(TaskRequest... params) {
		log("进入后台线程执行");
		TaskResult result = null;
		// Any Exception from the subclass becomes LOCALERROR with an empty item, so the listener
		// still receives a result object.
		try {
			result = _doInBackground(params);
		} catch (Exception e) {
			result = new TaskResult(TaskResult.Status.LOCALERROR, new TaskResult.TaskResultItem());
		}
		log("后台线程执行结束");
		return result;
	}

	/**
	 * Passed unchanged to every listener callback and to getName.
	 */
	private Object tagObject;

	public Object getTagObject() {
		return tagObject;
	}

	public void setTagObject(Object tagObject) {
		this.tagObject = tagObject;
	}
}
