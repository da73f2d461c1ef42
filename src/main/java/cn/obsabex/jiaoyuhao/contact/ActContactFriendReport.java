/*
 * Shows a report screen with five reason rows, each paired with a checkbox. Tapping anywhere on a
 * row toggles its checkbox through performClick, so the whole row acts as the touch target. The
 * submit button only shows a toast and never reads the checkbox states. The back button closes the
 * screen.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.UIUtil;

/**
 * 举报
 */
public class ActContactFriendReport extends ActBase implements OnClickListener {
	private ImageButton ibBack;// 返回按钮
	private Button btnSubmit;

	private LinearLayout llAds;
	private LinearLayout llPoliticalSensitivity;
	private LinearLayout llRumour;
	private LinearLayout llScam;
	private LinearLayout llIllegal;

	private CheckBox cbAds;
	private CheckBox cbPoliticalSensitivity;
	private CheckBox cbRumour;
	private CheckBox cbScam;
	private CheckBox cbIllegal;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_friend_report;
	}

	@Override
	protected void initUI() {
		super.initUI();
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		// Only the rows get click listeners. The checkboxes fetched below toggle on their own when
		// tapped, and onClick does not handle them.
		llAds = (LinearLayout) findViewById(R.id.ll_ads);
		llAds.setOnClickListener(this);
		llPoliticalSensitivity = (LinearLayout) findViewById(R.id.ll_political_sensitivity);
		llPoliticalSensitivity.setOnClickListener(this);
		llRumour = (LinearLayout) findViewById(R.id.ll_rumour);
		llRumour.setOnClickListener(this);
		llScam = (LinearLayout) findViewById(R.id.ll_scam);
		llScam.setOnClickListener(this);
		llIllegal = (LinearLayout) findViewById(R.id.ll_illegal);
		llIllegal.setOnClickListener(this);

		cbAds = (CheckBox) findViewById(R.id.cb_ads);
		cbPoliticalSensitivity = (CheckBox) findViewById(R.id.cb_political_sensitivity);
		cbRumour = (CheckBox) findViewById(R.id.cb_rumour);
		cbScam = (CheckBox) findViewById(R.id.cb_scam);
		cbIllegal = (CheckBox) findViewById(R.id.cb_illegal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_submit:
			// Only a toast is shown. No checkbox state is read, sent or cleared, and the screen
			// stays open.
			UIUtil.doToast("提交");
			break;
		case R.id.ll_ads:
			// performClick toggles the checkbox and runs any listener it has, exactly as a direct
			// tap would.
			cbAds.performClick();
			break;
		case R.id.ll_political_sensitivity:
			cbPoliticalSensitivity.performClick();
			break;
		case R.id.ll_rumour:
			cbRumour.performClick();
			break;
		case R.id.ll_scam:
			cbScam.performClick();
			break;
		case R.id.ll_illegal:
			cbIllegal.performClick();
			break;

		default:
			break;
		}
	}
}
