/*
 * Plays the love pen video whose address comes in the "path" extra (from ActLovePenShow) in a
 * VideoView with a MediaController.
 */
package cn.obsabex.jiaoyuhao.main.lovepen;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;

/**
 * 爱笔视频
 */
public class ActLovePenMain extends ActBase {

	@Override
	protected int getLayoutId() {
		return R.layout.love_pen_main;
	}

	@Override
	protected void initUI() {
		super.initUI();
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		videoView.start();
	}
}
