/*
 * Runs the splash screen. After a fixed three-second wait it sends first-time users to the guide
 * screen and other users to the login screen, sometimes showing an advertisement image for three
 * more seconds first. The ad shown is the one whose address was saved by an earlier launch, and
 * the same launch fetches the current ad address and stores it for the next one. The background
 * threads only sleep and then post messages to handler, which makes the screen changes on the
 * thread that created it. The back key needs two presses within two seconds to quit.
 */
package cn.obsabex.jiaoyuhao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class ActWelcome extends Activity {

	/**
	 * Message posted after the first three-second wait; it leads to checkIsFirstRun.
	 */
	private static final int SLEEP_END = 0;

	/**
	 * Message posted three seconds after the ad became visible; it leads to the login screen.
	 */
	private static final int AD_END = 1;

	private ImageView iv;

	/**
	 * Set by the image loader's completion callback; showAd shows the ad only if this is already
	 * true when the first wait ends.
	 */
	private boolean isLoadingComplete = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SLEEP_END:
				checkIsFirstRun();
				break;
			case AD_END:
				Intent intent = new Intent(ActWelcome.this, ActLogin.class);
				intent.putExtra("isFromStart", true);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * True for two seconds after the first back press; mHandler's delayed message clears it.
	 */
	private boolean isExit = false;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		SystemEnv.setFinish(false);
		App.addActivity(this);

		App.isInit = true;

		PushManager.getInstance().initialize(this.getApplicationContext());
		/**
		 * 友盟统计
		 */
		if (BuildConfig.DEBUG) {
			MobclickAgent.setDebugMode(true); // 测试版本
		}

		MobclickAgent.updateOnlineConfig(this); // 线上检测
		iv = (ImageView) findViewById(R.id.iv);
		// Kept invisible so the image stays hidden during the first wait, even if it has already
		// loaded.
		iv.setVisibility(View.INVISIBLE);
		loadAD();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(SLEEP_END);
			};
		}.start();
	}

	private void loadAD() {
		// Address saved by an earlier launch; when it is empty no image is loaded, and showAd goes
		// straight to login.
		String url = SystemEnv.getADUrl();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, iv,
					ImageLoaderUtil.getOptionCustom(R.drawable.defalt_pic),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							isLoadingComplete = true;

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}

		// Fetches the current ad list only to refresh the saved address; its failure handlers are
		// empty, and the splash flow does not wait on this request.
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getADUrl(),
				"", new ResultListenerImpl(this) {

					@Override
					public void onTimeOutError() {

					}

					@Override
					public void onSetTag(String tagName) {

					}

					@Override
					public void onServerError() {

					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ADResult result = GsonUtil.deserBequiet(response,
								ADResult.class);
						if (result != null) {
							if (result.getList() != null
									&& result.getList().size() > 0
									&& result.getResultCode() == 0) {
								ADVo vo = result.getList().get(0);
								// Only the first item is used, and its accessoryUuid replaces the
								// saved address only when it is non-empty.
								if (!TextUtils.isEmpty(vo.accessoryUuid)) {
									SystemEnv.setADUrl(vo.accessoryUuid);
								}
							}
						}

					}

					@Override
					public void onNoConnectionError() {

					}

					@Override
					public void onIOError() {

					}

					@Override
					public void onError() {

					}
				});
	}

	private void showAd() {
		// If the image finished loading during the first wait, it is shown and a second
		// three-second wait ends in AD_END; otherwise login opens at once.
		if (iv != null && isLoadingComplete) {
			iv.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(AD_END);
				}
			}).start();
		} else {
			Intent intent = new Intent(ActWelcome.this, ActLogin.class);
			intent.putExtra("isFromStart", true);
			startActivity(intent);
			finish();
		}
	}

	private void checkIsFirstRun() {
		// A first run replaces the home-screen shortcut, clears the flag and goes to the guide
		// instead of the ad or login.
		if (SystemEnv.isFirstRun()) {
			UIUtil.delShortcut(this);
			UIUtil.addShortCut(this);
			SystemEnv.setFirstRun(false);
			transfer(GuideActivity.class);
		} else {
			showAd();
		}
	}

	public void transfer(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// super.onKeyDown is skipped, so the default back handling does not close the screen;
			// exit decides instead.
			return false; // 拦截返回键
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			UIUtil.doToast("再按一次退出程序");
			// After 2000 ms mHandler resets isExit, so a second press quits only if it comes
			// within that window.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			SystemEnv.systemOut();
		}

	}

	class ADResult extends ResultVo<ADVo> {

		private static final long serialVersionUID = -1812939836821896655L;

	}

	class ADVo {
		public String accessoryUuid;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Strips the package: for example, cn.obsabex.jiaoyuhao.ActWelcome becomes ActWelcome,
		// which is used as the analytics page name; onPause builds the same name so page start and
		// end pair up.
		int index = (getClass().getName()).lastIndexOf(".");
		String className = getClass().getName().substring(index + 1,
				getClass().getName().length());
		MobclickAgent.onPageStart(className);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		int index = (getClass().getName()).lastIndexOf(".");
		String className = getClass().getName().substring(index + 1,
				getClass().getName().length());
		MobclickAgent.onPageEnd(className);
		MobclickAgent.onPause(this);
	}

}
