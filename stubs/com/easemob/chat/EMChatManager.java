/*
 * Stand-in for the chat service's SDK (Easemob): login answers onSuccess through its callback on
 * the main looper; connection listeners are kept, and disconnect(error) tells them what a drop by
 * the chat server would (e.g. EMError.CONNECTION_CONFLICT).
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName, String password, final EMCallBack callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** Logs out of the chat service; the callback, when given, hears onSuccess. */
	public void logout(EMCallBack callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** The chat server drops the connection with this EMError code. */
	public void disconnect(int error) {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener l : listeners) {
			l.onDisconnected(error);
		}
	}

	/** A screen is back on view; the stand-in shows no chat notifications to clear. */
	public void activityResumed() {
	}

	/** The stand-in delivers no chat messages, so it keeps no event listener. */
	public void registerEventListener(EMEventListener listener) {
	}

	public void unregisterEventListener(EMEventListener listener) {
	}
}
