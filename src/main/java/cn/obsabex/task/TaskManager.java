/*
 * Messages sent to running tasks (GenericTask is an Observer of them).
 */
package cn.obsabex.task;

public class TaskManager {
	/** 取消所有正在执行的任务 */
	public static final int CANCEL_ALL = 1;
}
