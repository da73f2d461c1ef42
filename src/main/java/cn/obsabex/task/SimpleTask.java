/*
 * Narrows GenericTask to one request and one result item. A SUCCESS result is built first,
 * executeTask fills its item in place, and thrown exceptions are turned into result statuses.
 */
package cn.obsabex.task;

import java.io.IOException;

/**
 * 本项目一般的Task，完成后只产生一个结果。通过这个任务可以规范Task，使用户不作不必要的处理
 */

public abstract class SimpleTask extends GenericTask {

	protected abstract void executeTask(TaskRequest request, TaskResult.TaskResultItem item)
			throws IOException;

	@Override
	protected final TaskResult _doInBackground(final TaskRequest... params) {
		TaskResult.Status resultStatus = TaskResult.Status.SUCCESS;
		TaskResult.TaskResultItem item = new TaskResult.TaskResultItem();
		TaskResult result = new TaskResult(resultStatus, item);
		if (params != null && params.length > 0) {
			final TaskRequest request = params[0];
			// Records the request on the item so listeners can see what produced the result.
			item.setTaskReqeustParam(request);
			_doInBackground(request, result);
		}
		return result;
	}

	private final void _doInBackground(final TaskRequest request,
			TaskResult result) {
		try {
			TaskResult.TaskResultItem item = result.getItem();
			// On failure the item keeps whatever executeTask set before throwing. IOException
			// gives NETERROR, ServerTaskException gives SERVERERROR, CancelTaskException leaves
			// SUCCESS, and anything else gives LOCALERROR.
			executeTask(request, item);
		} catch (IOException e) {
			log("执行发生IO错误:" + e.getLocalizedMessage());
			result.setStatus(TaskResult.Status.NETERROR);
		} catch (ServerTaskException e) {
			log("执行发生服务器端错误:" + e.getLocalizedMessage());
			result.setStatus(TaskResult.Status.SERVERERROR);
		} catch (CancelTaskException e) {
			log("取消任务");
		} catch (Exception e) {
			log("执行发生错误:" + e.getLocalizedMessage());
			result.setStatus(TaskResult.Status.LOCALERROR);
		}
	}
}
