/*
 * Base of the exceptions a task's work throws to tell SimpleTask how it ended. Unchecked, so
 * executeTask can throw it without declaring it.
 */
package cn.obsabex.task;

public class TaskException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TaskException() {
		super();
	}

	public TaskException(String message) {
		super(message);
	}
}
