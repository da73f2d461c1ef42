/*
 * Shows the feature introduction for the app's current version code, fetched from the server each
 * time the activity resumes. initUI caches the version code as a string; onResume passes it to
 * getFuncIntro. That method deserializes the response into FuncIntroResultVo and puts the first
 * list entry's funcIntro into the TextView.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.TextUtils;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

import java.util.List;

public class ActFuncIntro extends ActBase {
	
	private TextView txtFuncIntro; 
	private String myInVersion;
	
	/**
	 * Deserialization target for one list entry; only funcIntro is read.
	 */
	class FuncIntroVo {
		public String funcIntro;
	}
	
	/**
	 * The concrete subclass gives the deserializer a fixed element type, so list items come back
	 * as FuncIntroVo.
	 */
	class FuncIntroResultVo extends ResultVo<FuncIntroVo> {
		private static final long serialVersionUID = 1L;
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.about_function_introduction;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		txtFuncIntro = (TextView) findViewById(R.id.txt_funcIntro);
		myInVersion = SystemEnv.getVersionCode().toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than initUI refreshes the text whenever the user returns to
		// the screen.
		getFuncIntro(myInVersion);
	}
	
	public void getFuncIntro(String inVersion) {
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getSetFuncIntroUrl(), URL.getSetFuncIntroParams(inVersion),
				new ResultListenerImpl(this){
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						FuncIntroResultVo funcIntroResultVo = GsonUtil.deser(response, FuncIntroResultVo.class);
						if (funcIntroResultVo == null) {
							doToast(R.string.msg_wso_error);
							return;
						}
						List<FuncIntroVo> list = funcIntroResultVo.getList();
						if (funcIntroResultVo.getResultCode() == 0) {
							// A missing or empty list leaves the previous text unchanged; a null
							// or empty funcIntro clears it.
							if (list != null && list.size() > 0) {
								FuncIntroVo vo = list.get(0);
								txtFuncIntro.setText(TextUtils.isEmpty(vo.funcIntro) ? "" : vo.funcIntro);
							}
						} else {
							UIUtil.doToast(funcIntroResultVo.getResultMsg());
						}
					}

					@Override
					public void onError() {
						super.onError();
					}
				});
	}
}
