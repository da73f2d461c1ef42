/*
 * Binds or unbinds the user's QQ account through ShareSDK and the app's bind service. initUI
 * starts the SDK and, depending on the login user's isQqBind flag, sets the button either to
 * unbind (clear the platform account and post an unbind request) or to bind (clear the platform
 * account, show a progress dialog and ask the platform for user info with this activity as
 * listener). The three PlatformActionListener callbacks pack the outcome into a Message and pass
 * it through UIHandler to handleMessage, which sends the bind request or shows a failure or cancel
 * toast. A successful server reply updates the login user, saves it with SystemEnv.saveUser and
 * closes the screen; onDestroy stops the SDK.
 */
package cn.obsabex.jiaoyuhao.me;

import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ProgressUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

/**
 * 绑定QQ
 */
public class ActBindQQ extends ActBase implements PlatformActionListener, Callback {
	@Override
	protected int getLayoutId() {
		return R.layout.bind_qq;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// The SDK is started before getPlatform below, and onDestroy stops it, so the two calls
		// bracket this activity's use of the platform.
		ShareSDK.initSDK(this);

		ImageView ivBind = (ImageView) findViewById(R.id.img_bind);
		Button btnBind = (Button) findViewById(R.id.btn_bind);

		final Platform platform = ShareSDK.getPlatform(QQ.NAME);

		// A null login user falls through to the bind branch.
		if (getLoginUser() != null && getLoginUser().isQqBind()) {
			ivBind.setImageResource(R.drawable.img_binding_qq);
			btnBind.setText(R.string.safe_privacy_remove_bind);

			btnBind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					platform.removeAccount();
					unBindQQ(getLoginUser().getOpenId(), getLoginUser().getToken());
				}
			});

		} else {
			ivBind.setImageResource(R.drawable.img_not_binding_qq);
			btnBind.setText(R.string.safe_privacy_bind_qq);

			btnBind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (platform != null) {
						// The platform's stored account is cleared before showUser, so the
						// user-info request does not start from a previously saved authorisation.
						platform.removeAccount();
						// The dialog is not cancelable and stays up until handleMessage hides it
						// for whichever outcome arrives.
						ProgressUtil.show(mActivity, "正在加载中", false);
						platform.showUser(null);
						platform.setPlatformActionListener(ActBindQQ.this);
					}
				}
			});
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 carries the outcome (1 complete, 2 error, 3 cancel), arg2 the platform action, and
		// obj the platform so handleMessage can read its stored user data.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// UIHandler hands the message to this class's handleMessage, so toasts and the follow-up
		// request are issued from there instead of inside the SDK callback.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		// Hiding before the switch closes the progress dialog for every outcome, including an arg1
		// value no case matches.
		ProgressUtil.hide();
		switch (msg.arg1) {
		case 1: {
			ProgressUtil.hide();
			if (null == plat) {
				doToast("获取用户信息失败");
				break;
			}
			// Type 3 is sent with the platform's stored user id, token and user name; the user id
			// becomes the openId saved on the login user when binding succeeds.
			bindQQ(3, plat.getDb().getUserId(), plat.getDb().getToken(), plat.getDb().getUserName());
			break;
		}
		case 2: {
			ProgressUtil.hide();
			doToast("绑定失败");

			if (null != plat) {
				// After an error the platform account is cleared so the next bind attempt does not
				// reuse the failed authorisation.
				plat.removeAccount();
			}
			break;
		}
		case 3: {
			ProgressUtil.hide();
			doToast("绑定取消");
			break;
		}
		}
		// Returning false follows the Handler.Callback convention of marking the message as not
		// fully handled.
		return false;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	private void bindQQ(int type, final String openId, final String token, final String nickName) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getBindUrl(), URL.getBindQQParams(type, openId, token, nickName), new LoadingDialogResultListenerImpl(mActivity, "正在绑定QQ") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// On result code 0 the qqBind flag and openId are set and the user is saved, so
				// the next initUI shows the unbind branch; any other code shows the server
				// message.
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else if (vo.getResultCode() == 0) {
					doToast("绑定成功");
					getLoginUser().setQqBind(true);
					getLoginUser().setOpenId(openId);
					SystemEnv.saveUser(getLoginUser());
					ActBindQQ.this.finish();
				} else {
					doToast(vo.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
			}
		});
	}

	/***
	 * 解除绑定QQ
	 * 
	 * @param openId
	 * @param token
	 */
	private void unBindQQ(final String openId, final String token) {
		// Unbinding posts type 3 with the stored openId and token; on success only the qqBind flag
		// is cleared and saved, while the stored openId is left as it was.
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getunBindUrl(), URL.getUnBindQQParams(3, openId, token), new LoadingDialogResultListenerImpl(mActivity, "正在解绑QQ") {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
				if (vo == null) {
					doToast(R.string.msg_wso_error);
				} else if (vo.getResultCode() == 0) {
					doToast("解绑成功");
					getLoginUser().setQqBind(false);
					SystemEnv.saveUser(getLoginUser());
					ActBindQQ.this.finish();
				} else {
					doToast(vo.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
			}
		});
	}
}
