/*
 * Turns the result in onPostExecute into exactly one of the abstract outcome callbacks, chosen by
 * status and error code; the other lifecycle hooks do nothing. Subclasses implement only the
 * outcome methods and getName.
 */
package cn.obsabex.task;

/**
 * 我们约定的后台任务，一次使用做统一的后台任务处理选择，在最终的结果返回后，不再自行处理返回结果
 */
public abstract class TaskListenerAdapter implements
		TaskListener {

	@Override
	public void onPreExecute(GenericTask task, Object tag) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result, Object tag) {
		// Needs a non-null result with a non-null item; SimpleTask and GenericTask's catch always
		// supply both.
		TaskResult.Status status = result.getStatus();
		Integer errorCode = result.getItem().getErrorCode();
		String errorMessage = result.getItem().getErrorMessage();
				
		// A SUCCESS status with an error code set on the item goes to onLocalError instead of
		// onSuccess.
		if (status == TaskResult.Status.SUCCESS) {
			if (errorCode != null) {
				//如果是系统逻辑错误就统一报错
				onLocalError(errorCode, errorMessage,tag);
			}else{
				//是正确的返回值
				onSuccess(result.getItem(),tag);
			}
		} else {
			// onError acts as a filter: returning false suppresses all three specific handlers.
			// Any other status produces no further call.
			boolean isContinue =  onError(result,tag);
			if(isContinue){
				if(status == TaskResult.Status.NETERROR){
					onNetworkError(tag);
				}else if(status == TaskResult.Status.SERVERERROR){
					onServerError(tag);
				}else if(status == TaskResult.Status.LOCALERROR){
					onLocalError(errorCode, errorMessage,tag);
				}
			}
		}
	}	

	@Override
	public void onProgressUpdate(GenericTask task, Object param, Object tag) {
	}

	@Override
	public void onCancelled(GenericTask task, Object tag) {
	}

	@Override
	public abstract String getName(Object tag);

	
	//错误发生时的处理.该方法相当于一个过滤器的作用，确定如果过误方法是否要继续
	protected abstract boolean onError(TaskResult result, Object tag);
	
	protected abstract void onSuccess(TaskResult.TaskResultItem item, Object tag);
	
	protected abstract void onNetworkError(Object tag);
	
	protected abstract void onServerError(Object tag);
	
	protected abstract void onLocalError(Integer errorCode,String errorMessage,Object tag);

		

}
