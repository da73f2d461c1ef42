/*
 * Named parameters handed to a task's background work, e.g. "url" and "entity".
 */
package cn.obsabex.task;

import java.util.HashMap;

public class TaskRequest extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
