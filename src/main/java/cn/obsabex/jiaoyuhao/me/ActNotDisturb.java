/*
 * Lets the user pick one of three do-not-disturb modes, shown as three rows with one visible tick
 * icon, and saves the choice to the server. The tick visibility is the on-screen selection, while
 * oldState holds the last value the server accepted and is what initState redraws from. A click
 * moves the tick at once and sends the request. Success commits the value to oldState and the
 * login user; a rejected or failed request redraws the ticks from oldState.
 */
package cn.obsabex.jiaoyuhao.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ActNotDisturb extends ActBase {

	private ImageView ivOn;
	private ImageView ivOff;
	private ImageView ivOffNight;
	/**
	 * Last confirmed mode: 0 on, 1 off, 2 off at night, as labelled in initState.
	 */
	private int oldState;

	@Override
	protected int getLayoutId() {
		return R.layout.not_disturb;
	}

	@Override
	protected void initUI() {
		super.initUI();
		LinearLayout layoutOn = (LinearLayout) findViewById(R.id.layout_on);
		LinearLayout layoutOffNight = (LinearLayout) findViewById(R.id.layout_off_night);
		LinearLayout layoutOff = (LinearLayout) findViewById(R.id.layout_off);

		ivOn = (ImageView) findViewById(R.id.iv_on);
		ivOffNight = (ImageView) findViewById(R.id.iv_off_night);
		ivOff = (ImageView) findViewById(R.id.iv_off);

		oldState = getLoginUser().getDisturb();
		initState();

		layoutOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the row that is already ticked sends nothing, so repeated taps don't
				// repeat the request.
				if (ivOn.getVisibility() != View.VISIBLE) {
					ivOn.setVisibility(View.VISIBLE);
					ivOffNight.setVisibility(View.INVISIBLE);
					ivOff.setVisibility(View.INVISIBLE);
					setStateDisturb(0);
				}
			}
		});

		layoutOffNight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ivOffNight.getVisibility() != View.VISIBLE) {
					ivOn.setVisibility(View.INVISIBLE);
					ivOffNight.setVisibility(View.VISIBLE);
					ivOff.setVisibility(View.INVISIBLE);
					// The night row sends 2 and the off row sends 1, so the row order on screen
					// does not match the numeric order.
					setStateDisturb(2);
				}
			}
		});

		layoutOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ivOff.getVisibility() != View.VISIBLE) {
					ivOn.setVisibility(View.INVISIBLE);
					ivOffNight.setVisibility(View.INVISIBLE);
					ivOff.setVisibility(View.VISIBLE);
					setStateDisturb(1);
				}
			}
		});

	}

	/**
	 * Hides all ticks first so that exactly one is left for 0, 1 or 2; any other oldState value
	 * leaves none shown.
	 */
	private void initState() {
		ivOn.setVisibility(View.INVISIBLE);
		ivOffNight.setVisibility(View.INVISIBLE);
		ivOff.setVisibility(View.INVISIBLE);

		switch (oldState) {
		case 0:// on
			ivOn.setVisibility(View.VISIBLE);
			break;
		case 1:// off
			ivOff.setVisibility(View.VISIBLE);
			break;
		case 2:// off at night
			ivOffNight.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setStateDisturb(final int stateDisturb) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getSetNewNotifi(),
				URL.getSetDisturbParams(4, stateDisturb),
				new ResultListenerImpl(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> resultVo = GsonUtil.deser(response,
								ResultVo.class);
						if (resultVo == null) {
							onError();
						} else if (resultVo.getResultCode() == 0) {
							getLoginUser().setDisturb(stateDisturb);
							// Updated only here, so a later failure rolls back to the last
							// accepted value rather than to the value read when the screen opened.
							oldState = stateDisturb;
						} else {
							UIUtil.doToast(resultVo.getResultMsg());
							// Redrawing from oldState undoes the tick the click had already moved.
							initState();
						}
					}

					@Override
					public void onError() {
						super.onError();
						initState();
					}

				});
	}

}
