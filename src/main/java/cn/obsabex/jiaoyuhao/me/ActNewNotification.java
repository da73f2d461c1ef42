/*
 * Shows the bell and vibration switches for new-message notifications, fills them from the
 * logged-in user's settings, and sends each tap the user makes to the server. onResume copies the
 * stored values into the check boxes. The check-change listeners turn real user taps into
 * setBellState or setShakeState requests, and each callback either stores the new value on the
 * user or flips the box back. The isMySetting flags are shared by these paths so that a box
 * changed by code does not start another request. The do-not-disturb row opens ActNotDisturb.
 */
package cn.obsabex.jiaoyuhao.me;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

public class ActNewNotification extends ActBase {

	private CheckBox cbVoice;
	private CheckBox cbVibrate;
	/**
	 * Set to true just before code calls setChecked on cbVoice. The listener consumes it once and
	 * skips the request, so it must be set only when the checked state will really change.
	 */
	private boolean isMySettingBell;
	private boolean isMySettingShake;
	private boolean bellState;
	private boolean shakeState;

	@Override
	protected int getLayoutId() {
		return R.layout.new_notification;
	}

	@Override
	protected void initUI() {
		super.initUI();
		cbVoice = (CheckBox) findViewById(R.id.cb_voice);
		cbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A set flag means this change came from onResume or a rollback, not the user;
				// clearing it here lets the next real tap through.
				if (isMySettingBell) {
					isMySettingBell = false;
				} else {
					setBellState(isChecked);
				}
			}
		});

		cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isMySettingShake) {
					isMySettingShake = false;
				} else {
					setShakeState(isChecked);
				}
			}
		});

		TextView tvNoDisturb = (TextView) findViewById(R.id.txt_not_disturb);
		tvNoDisturb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer(ActNotDisturb.class);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		bellState = getLoginUser().isBell();
		// Compared first because setChecked notifies the listener only when the state changes; a
		// flag set without a change would stay true and swallow the user's next toggle.
		if (bellState != cbVoice.isChecked()) {
			isMySettingBell = true;
			cbVoice.setChecked(bellState);
		}

		shakeState = getLoginUser().isShake();
		if (shakeState != cbVibrate.isChecked()) {
			isMySettingShake = true;
			cbVibrate.setChecked(shakeState);
		}

	}

	protected void setBellState(final boolean isChecked) {
		// Bell and vibration use the same endpoint and differ only in the params builder and its
		// leading argument (5 here, 6 for vibration). The box already shows isChecked when this
		// runs, so the failure paths revert it to !isChecked.
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetBellParams(5, isChecked), new ResultListenerImpl(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> resultVo = GsonUtil.deser(response,
								ResultVo.class);
						// A response that cannot be parsed is handled like a network error, so the
						// box is reverted.
						if (resultVo == null) {
							onError();
						} else if (resultVo.getResultCode() == 0) {
							// Only a result code of 0 commits the change to the cached login user,
							// which onResume reads back later.
							getLoginUser().setBell(isChecked);
						} else {
							UIUtil.doToast(resultVo.getResultMsg());
							isMySettingBell = true;
							// The flag is set before the revert so that the listener swallows this
							// programmatic change instead of sending the opposite value.
							cbVoice.setChecked(!isChecked);
						}
					}

					@Override
					public void onError() {
						super.onError();
						isMySettingBell = true;
						cbVoice.setChecked(!isChecked);
					}

				});
	}

	/**
	 * Follows the same rules as setBellState, using cbVibrate, isMySettingShake and the user's
	 * shake value.
	 */
	protected void setShakeState(final boolean isChecked) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetShakeParams(6, isChecked), new ResultListenerImpl(
						this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> resultVo = GsonUtil.deser(response,
								ResultVo.class);
						if (resultVo == null) {
							onError();
						} else if (resultVo.getResultCode() == 0) {
							getLoginUser().setShake(isChecked);
						} else {
							UIUtil.doToast(resultVo.getResultMsg());
							isMySettingShake = true;
							cbVibrate.setChecked(!isChecked);
						}
					}

					@Override
					public void onError() {
						super.onError();
						isMySettingShake = true;
						cbVibrate.setChecked(!isChecked);
					}

				});
	}

}
