package cn.obsabex.task;

/**
 * 该类是所有的基本的Task界面处理的接口定义，可以通过实现这个接口来生成一个Listener
 */

public interface TaskListener {
	/**
	 * 获取任务的描述,一般用在log和错误提示中（即界面上的处理可以通过这个名子跟踪查找）
	 * 
	 * @param tagObject
	 */
	public String getName(Object tagObject);

	/**
	 * 准备执行任务时候的界面处理，一般执行后台任务前会将界面的不可操作控件隐藏、或者改变背景等等操作在此执行
	 * 
	 * @param task
	 * @param tag
	 */
	public void onPreExecute(GenericTask task, Object tag);

	/**
	 * 任务结束之后的界面处理，一般任务结束后，不管执行是否顺利，都会恢复后台任务执行前的界面
	 * 
	 * @param task
	 * @param result
	 */
	public void onPostExecute(GenericTask task, TaskResult result, Object tag);

	/**
	 * 任务进度变化的处理,将新的进度的提示和数据显示界面给用户
	 * 
	 * @param task
	 * @param param
	 * @param tag
	 */
	public void onProgressUpdate(GenericTask task, Object param, Object tag);

	/**
	 * 任务被取消的处理,将界面作种种恢复
	 */
	public void onCancelled(GenericTask task, Object tag);
}
