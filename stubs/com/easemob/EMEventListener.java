/*
 * Stand-in for the chat service's SDK (Easemob): hears message events.
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
