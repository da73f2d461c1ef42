/*
 * Base for screens that want device location. Subclasses opt in by overriding isEnableBaiduLoc,
 * plus isEnableGps for a prompt to turn GPS on, and then get fixes through receivedLocation and
 * the lng/lat fields. initUI starts a client that requests a fix every GET_GPS_TIME ms in
 * high-accuracy mode with bd09ll coordinates. The client stops in onPause and onDestroy and
 * restarts in onResume.
 */
package cn.obsabex.jiaoyuhao;

import android.util.Log;

import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.LocationUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public abstract class ActModuleBase extends ActBase {
	private LocationClient mClient;
	private LocationClientOption mOption;
	private static final int  GET_GPS_TIME = 10000;
	/**
	 * Hold the last accepted fix and stay 0 until a fix passes the filter in onReceiveLocation.
	 */
	protected double lng = 0, lat = 0;

	
	private void initLBS() {
		mClient = new LocationClient(App.getInstance().getApplicationContext());
		mOption = new LocationClientOption();
		mOption.setIsNeedAddress(true);
		mOption.setNeedDeviceDirect(true);
		mOption.setOpenGps(true);
		mOption.setCoorType("bd09ll");
		mOption.setScanSpan(GET_GPS_TIME);
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mClient.setLocOption(mOption);
		mClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation loc) {
				// Fixes with longitude or latitude below 0.1 are dropped, so (0.0, 0.0) or any
				// negative coordinate never reaches receivedLocation.
				if(loc!=null&&!(loc.getLongitude()<0.1)&&!(loc.getLatitude()<0.1)){
					Log.e("BDLocation", "lng:"+loc.getLongitude()+",lat:"+loc.getLatitude());
					lng = loc.getLongitude();
					lat = loc.getLatitude();
					receivedLocation(loc.getLongitude(),loc.getLatitude(),loc);	
				}
			}
		});
		mClient.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mClient != null){
			if(mClient.isStarted())
				mClient.stop();
		}
	}
	@Override
	protected void initUI() {
		super.initUI();
		// The GPS prompt is only considered when location is enabled at all, and initLBS runs
		// whether or not the prompt appears.
		if(isEnableBaiduLoc()){
			if(isEnableGps())
				enableGPS();
			initLBS();
		}
	}
	protected boolean isEnableGps(){return false;}
	protected boolean isEnableBaiduLoc(){return false;}
	protected void receivedLocation(double lng,double lat,BDLocation location){}
	public void enableGPS(){
		// The dialog only shows when the GPS provider is off; confirming opens the location
		// settings.
		if(!LocationUtil.isGPSProviderEnabled())
		DialogUtil.showIosDialog(this, R.string.msg_gps_unopenPrompt, "确定", "取消", false, true, new DialogUtil.DialogSelectListener() {
			
			@Override
			public void yes(String editTextContent) {
					LocationUtil.settingLocation();
			}
			
			@Override
			public void onDismiss() {
			}
			
			@Override
			public void no() {
			}
		});
	}
	@Override
	protected void onPause() {

		if(mClient != null){
			if(mClient.isStarted())
				mClient.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mClient stays null for subclasses that did not opt in, so pause, resume and destroy do
		// nothing for them.
		if(mClient != null){
			if(!mClient.isStarted())
				mClient.start();
		}
	}
	

}
