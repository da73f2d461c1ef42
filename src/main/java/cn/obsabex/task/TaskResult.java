/*
 * What a task hands back to the main thread: how it ended (Status) and one result item with the
 * raw and parsed result, the request that produced it and an optional error code and message.
 */
package cn.obsabex.task;

public class TaskResult {

	public enum Status {
		SUCCESS, NETERROR, SERVERERROR, LOCALERROR
	}

	private Status status;
	private TaskResultItem item;

	public TaskResult(Status status, TaskResultItem item) {
		this.status = status;
		this.item = item;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public TaskResultItem getItem() {
		return item;
	}

	@Override
	public String toString() {
		return "TaskResult[" + status + "]";
	}

	public static class TaskResultItem {
		private Integer errorCode;
		private String errorMessage;
		private String rawResult;
		private Object result;
		private TaskRequest taskReqeustParam;

		public Integer getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getRawResult() {
			return rawResult;
		}

		public void setRawResult(String rawResult) {
			this.rawResult = rawResult;
		}

		public void setResult(Object result) {
			this.result = result;
		}

		public void setTaskReqeustParam(TaskRequest taskReqeustParam) {
			this.taskReqeustParam = taskReqeustParam;
		}
	}
}
