/*
 * Collects free-text feedback with a live remaining-character count and posts it to the feedback
 * endpoint. The TextWatcher sets tv_num to 400 minus the current length, floored at 0. Submitting
 * empty text only shows a prompt; otherwise the thank-you toast appears, the request is started
 * and the activity finishes right away, so the response listener can only report a server error
 * through UIUtil.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

/**
 * 意见反馈
 */
public class ActFeedBack extends ActBase {
	@Override
	protected int getLayoutId() {

		return R.layout.feedback;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		final TextView tvNum = (TextView) findViewById(R.id.tv_num);
		final EditText etContent = (EditText) findViewById(R.id.et_content);
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: 130 characters show "270" and 400 or more show "0"; the watcher only
				// updates the counter and does not limit input.
				if (s.length() >= 400) {
					tvNum.setText("0");
				} else {
					tvNum.setText("" + (400 - s.length()));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats both null and "" as empty, so no request is sent for
				// either.
				if (TextUtils.isEmpty(getStringByUI(etContent))) {
					doToast("请输入您的宝贵意见");
				} else {
					doToast("谢谢您的反馈");
					adviceClick(etContent.getText().toString());
					finish();
				}
			}
		});
	}

	/***
	 * 意见反馈
	 * 
	 * @param advice
	 */
	private void adviceClick(String advice) {
		// ResultListenerImpl is used here, not the loading-dialog variant; the activity finishes
		// straight after this call.
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetFeedBackUrl(), URL.getSetFeedBackParams(advice), new ResultListenerImpl(this) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// An empty response, an unparseable one or result code 0 produces nothing; only a
				// parsed nonzero code shows the server message, through UIUtil rather than the
				// activity's doToast.
				if (!TextUtils.isEmpty(response)) {
					ResultVo<?> resultVo = GsonUtil.deser(response, ResultVo.class);
					if (resultVo != null && resultVo.getResultCode() != 0) {
						UIUtil.doToast(resultVo.getResultMsg());
					}
				}
			}

			@Override
			public void onError() {

				super.onError();
			}
		});
	}
}
