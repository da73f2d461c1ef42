/*
 * Callback contract for a network request whose success yields the raw response String, with
 * failures split into separate methods by cause and a hook for tagging the request.
 */
package cn.obsabex.volley;

public interface ResultLinstener {
	/**
	 * 执行成功,返回String
	 * @param result
	 */
	public void onSuccess(String result);
	/**
	 * 给对应Request设置Tag
	 * @param tag
	 */
	public void onSetTag(String tag);	
	/**
	 * 执行失败
	 */
	public void onError();
	/**
	 * 无网络连接错误
	 */
	public void onNoConnectionError();
	/**
	 * 网络异常
	 */
	public void onServerError();
	/**
	 * 数据解析异常
	 */
	public void onIOError();
	/**
	 * 超时异常
	 */
	public void onTimeOutError();
}
