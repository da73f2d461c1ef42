/*
 * TaskException subtype that SimpleTask catches without changing the result status.
 */
package cn.obsabex.task;

public class CancelTaskException extends TaskException {
	private static final long serialVersionUID = 5695267501247974424L;
}
