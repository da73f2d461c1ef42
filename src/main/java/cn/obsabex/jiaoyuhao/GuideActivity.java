/*
 * First-run guide, opened by ActWelcome.checkIsFirstRun: shows its pages one after another, the
 * button goes to the next page and on the last page hands over to ActLogin as ActWelcome does.
 */
package cn.obsabex.jiaoyuhao;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 引导页
 */
public class GuideActivity extends ActBase implements View.OnClickListener {

	private int[] imagesResIds = new int[] { R.drawable.guide_one,
			R.drawable.guide_two, R.drawable.guide_three };
	private String[] contents = new String[] { "随时查看学校、班级的消息",
			"好友、班级、考勤、审批一手掌握", "欢迎使用教育号" };

	private ImageView ivGuide;
	private TextView txtGuide;
	private Button btnNext;
	private int index = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.guide;
	}

	@Override
	protected void initUI() {
		super.initUI();
		ivGuide = (ImageView) findViewById(R.id.iv_guide);
		txtGuide = (TextView) findViewById(R.id.txt_guide);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		ivGuide.setImageResource(imagesResIds[index]);
		txtGuide.setText(contents[index]);
		btnNext.setText(index == imagesResIds.length - 1 ? "立即体验" : "下一页");
	}

	@Override
	public void onClick(View v) {
		if (index < imagesResIds.length - 1) {
			index++;
			showPage();
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			intent.putExtra("isFromStart", true);
			startActivity(intent);
			finish();
		}
	}
}
