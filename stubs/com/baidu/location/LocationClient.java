/*
 * Stand-in for the location device's SDK (Baidu location): from start until stop it reports the
 * position that a run sets with setPosition to the registered listeners, on the main looper, at
 * once and then every scan span. With no position set it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation position;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation pos = getPosition();
			if (pos != null) {
				BDLocation loc = option.needAddress ? pos
						: new BDLocation(pos.getLatitude(), pos.getLongitude(), null, null);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** Sets the position the device reports. */
	public static synchronized void setPosition(double latitude, double longitude, String province, String city) {
		position = new BDLocation(latitude, longitude, province, city);
	}

	private static synchronized BDLocation getPosition() {
		return position;
	}

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}
}
