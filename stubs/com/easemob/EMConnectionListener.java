/*
 * Stand-in for the chat service's SDK (Easemob): hears the state of the connection to the chat
 * server (see EMChatManager.addConnectionListener).
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** @param error an EMError code */
	void onDisconnected(int error);
}
