/*
 * Stand-in for the chat service's SDK (Easemob): the SDK's entry point.
 */
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** The app is ready for events; the stand-in holds none back, so there is nothing to release. */
	public void setAppInited() {
	}
}
