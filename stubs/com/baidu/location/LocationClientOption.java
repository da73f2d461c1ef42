/*
 * Stand-in for the location device's SDK (Baidu location): how a LocationClient reports. The
 * stand-in uses the scan span and whether the address is wanted; it has one source and takes the
 * position as set, so GPS, direction, coordinate type and mode change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean needAddress;

	/** @param scanSpan ms between reports; under 1000 one report per start */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
