/*
 * Stand-in for the chat service's SDK (Easemob): the answer to a call such as
 * EMChatManager.login.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
