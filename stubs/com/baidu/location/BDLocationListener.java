/*
 * Stand-in for the location device's SDK (Baidu location): hears each position.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
