/*
 * TaskException subtype that SimpleTask maps to the SERVERERROR status, with an optional message.
 */
package cn.obsabex.task;

/**
 * 服务器端的异常错误
 * 
 */
public class ServerTaskException extends TaskException {

	private static final long serialVersionUID = -5004085070190972915L;
	public ServerTaskException(){super();};
	public ServerTaskException(String message){super(message);};
}
