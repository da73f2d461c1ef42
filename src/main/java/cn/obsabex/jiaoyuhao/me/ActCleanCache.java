/*
 * Clears the image loader's caches while a progress count and rotation animation play. A tap
 * starts the animation, disables the button and clears the memory cache; a background thread then
 * clears the disk cache and posts an empty message every 20 ms until progress reaches maxProgress.
 * Each message shows the current percentage and increments progress, and at 100 the handler
 * reports completion, re-enables the button and stops the animation. The volatile progress field
 * is shared: the handler increments it while the thread only reads it to decide when to stop.
 */
package cn.obsabex.jiaoyuhao.me;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清空缓存
 */
public class ActCleanCache extends ActBase {

	private ImageView iv;
	private Animation mAnimation;
	private TextView tvProgress;

	/**
	 * Volatile so the worker thread's loop check sees the increments the handler makes on its own
	 * thread.
	 */
	private volatile int progress = 0;
	private int maxProgress = 100;
	private Button btnSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.clean_cache;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		iv = (ImageView) findViewById(R.id.iv_clean_cache);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

		tvProgress = (TextView) findViewById(R.id.tv_progress);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv.startAnimation(mAnimation);
				progress = 0;
				// The button stays disabled until the handler reaches maxProgress, so a second tap
				// cannot reset progress while a thread is still counting.
				btnSubmit.setEnabled(false);
				ImageLoader.getInstance().clearMemoryCache();

				new Thread(new Runnable() {

					@Override
					public void run() {
						ImageLoader.getInstance().clearDiskCache();
						// Counting starts only after clearDiskCache returns; with 100 steps at 20
						// ms each the count takes at least about 2 seconds.
						while (progress < maxProgress) {
							try {
								Thread.sleep(20);
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			tvProgress.setText("已加载" + progress + "%");
			// At 100 the label is forced to "已加载100%" and the button and animation are restored;
			// below 100 the count only advances by one.
			if (progress == maxProgress) {
				doToast("缓存清理完成");
				tvProgress.setText("已加载100%");
				btnSubmit.setEnabled(true);
				if (iv != null) {
					iv.clearAnimation();
				}
			} else {
				progress++;
			}
		}
	};

}
