/*
 * Downloads the new version's apk from App.downloadApkUrl (set by ActMains from the version
 * answer) into the download folder on a background thread. ActMains starts and binds it, adds its
 * ICallbackResult through the DownloadBinder and calls start(); the callback gets the progress in
 * percent (Integer) on the main thread. When done the apk is offered for install and the service
 * stops itself; a failure is told by a toast.
 */
package cn.obsabex.jiaoyuhao.updateversion;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.task.ServerTaskException;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.HttpUtil;
import cn.obsabex.util.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadService extends Service {

	private static final int MSG_PROGRESS = 0;
	private static final int MSG_DONE = 1;
	private static final int MSG_FAIL = 2;

	private DownloadBinder binder = new DownloadBinder();
	private ICallbackResult callback;
	private File apkFile;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				if (callback != null) {
					callback.OnBackResult(msg.arg1);
				}
				break;
			case MSG_DONE:
				installApk();
				stopSelf();
				break;
			case MSG_FAIL:
				UIUtil.doToast("新版本下载失败");
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		public void addCallback(ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}

		/** 开始下载 */
		public void start() {
			new Thread() {
				public void run() {
					download();
				}
			}.start();
		}
	}

	private void download() {
		apkFile = new File(FileUtil.getSDDownloadPath() + "jiaoyuhao.apk");
		try {
			HttpUtil.getStream(App.downloadApkUrl, new HttpUtil.onInputStreamListener() {

				@Override
				public void onStream(String url, InputStream istream, long length) throws IOException {
					FileOutputStream out = new FileOutputStream(apkFile);
					try {
						byte[] buffer = new byte[4096];
						long count = 0;
						int lastProgress = -1;
						int n;
						while ((n = istream.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							count += n;
							if (length > 0) {
								int progress = (int) (count * 100 / length);
								if (progress != lastProgress) {
									lastProgress = progress;
									handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
								}
							}
						}
					} finally {
						out.close();
					}
				}
			});
			handler.sendEmptyMessage(MSG_DONE);
		} catch (IOException | ServerTaskException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_FAIL);
		}
	}

	/** 安装下载的apk */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
