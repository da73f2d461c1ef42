/*
 * Collects a remark without any network call. The field is prefilled from the "nick" extra, with
 * null shown as empty. The right title button rejects empty input, or returns the text in the
 * "nick" extra with RESULT_OK and closes.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.widget.ClearEditText;

/**
 * 备注
 * 
 *
 */
public class ActRemark2 extends ActBase {

	private ClearEditText etxtNick;

	@Override
	protected int getLayoutId() {
		return R.layout.cf_remark;
	}

	@Override
	protected void initUI() {
		super.initUI();
		etxtNick = (ClearEditText) findViewById(R.id.etxt_class_nick);
		mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(getStringByUI(etxtNick))) {
					doToast("备注不能为空");
				} else {
					Intent intent = new Intent();
					intent.putExtra("nick", getStringByUI(etxtNick));
			        setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		String nick = getIntent().getStringExtra("nick");
		etxtNick.setText(getUnNullString(nick, ""));
	}

}
