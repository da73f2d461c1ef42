/*
 * TaskException subtype for local errors, with an optional message passed to its superclass
 * constructor.
 */
package cn.obsabex.task;

/**
 * 本地发生的异常
 * 
 */
public class LocalTaskException extends TaskException {
	private static final long serialVersionUID = 7551253997637252621L;

	public LocalTaskException() {
		super();
	}

	public LocalTaskException(String message) {
		super(message);
	}
}
