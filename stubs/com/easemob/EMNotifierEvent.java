/*
 * Stand-in for the chat service's SDK (Easemob): a message event, with its kind and data (one
 * EMMessage for a new message, a List<EMMessage> for offline ones).
 */
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
