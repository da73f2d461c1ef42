/*
 * Runs a background Baidu location client that reports a position every five minutes. Each valid
 * fix is stored in App.lat and App.lng for screens such as ActNearPerson and, when a user is
 * logged in, uploaded with that user's type. onCreate configures the client and registers the
 * listener, onStartCommand starts it and onDestroy stops it, so fixes arrive only between start
 * and destroy. The service cannot be bound.
 */
package cn.obsabex.jiaoyuhao.find;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class UpLoadLocationServce extends Service {

	public MyLocationListener myListener = new MyLocationListener();
	LocationClient mLocClient;
	private static final String Tag = "UpLoadLocationServce";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan interval is in milliseconds: 1000 * 60 * 5 = 300000, five minutes.
		option.setScanSpan(1000 * 60 * 5);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLocClient.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d(Tag, "位置服务获取到GPS");
			// Fixes with either coordinate exactly 0 are dropped, which keeps App.lat and App.lng
			// at 0.0 until a real position arrives; ActNearPerson reads that as having no
			// location.
			if (location == null || location.getLongitude() == 0 || location.getLatitude() == 0) {
				return;
			}
			App.lat = location.getLatitude();
			App.lng = location.getLongitude();
			String lat = location.getLatitude() + "";
			String lng = location.getLongitude() + "";
			System.out.println("Tag" + lat + "--" + lng);

			// Without an App instance or a logged-in user the fix is stored but not uploaded.
			if (App.getInstance() != null && App.getInstance().getLoginUser() != null) {
				VolleyUtils.requestService(Request.Method.POST,
						SystemConst.getUpLoadLocation(), URL.getUpLocationParams(App.getInstance().getLoginUser()
								.getUserType(), lng, lat), new ResultListenerImpl(App.getInstance()
								.getApplicationContext()) {
							@Override
							public void onSuccess(String jsonStr) {
								super.onSuccess(jsonStr);
							}

							// Background upload: errors are silently ignored
							@Override
							public void onServerError() {
							}

							@Override
							public void onIOError() {
							}

							@Override
							public void onTimeOutError() {
							}

							@Override
							public void onError() {
							}

							@Override
							public void onNoConnectionError() {
							}
						});
			}
		}
	}
}
