/*
 * Shows a pushed request to leave a class, read from the "msg" intent extra, and lets the user
 * accept or refuse it. initUI stores that message in the msg field and fills the class card. Both
 * buttons go through onClick to exitClass, which sends every field of the same message, plus the
 * chosen status and message type, to the exit-class service. A reply with result code 0 closes the
 * screen with RESULT_OK; any other reply only shows a toast and leaves the screen open.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.entity.PushMessage;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActDealExitClassRequest extends ActBase implements
		View.OnClickListener {

	private LinearLayout layoutClass;
	private ImageView ivPhoto;
	private TextView txtClassNo;
	private TextView txtClassName;
	@Override
	protected int getLayoutId() {
		return R.layout.cf_deal_class_request;
	}
	@Override
	protected void initUI() {
		super.initUI();
		msg = (PushClassMsg) getIntent().getSerializableExtra("msg");
		
		Button btnAccept = (Button) findViewById(R.id.btn_accept);
		Button btnRefuse = (Button) findViewById(R.id.btn_refuse);
		
		btnAccept.setOnClickListener(this);
		btnRefuse.setOnClickListener(this);
		
		txtClassNo = (TextView) findViewById(R.id.txt_class_no);
		txtClassName = (TextView) findViewById(R.id.txt_class_name);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		layoutClass = (LinearLayout) findViewById(R.id.layout_class);
		
		// Without a message the card stays blank and has no click handler, but the buttons stay
		// live and exitClass then reports that the message does not exist.
		if(msg != null){
			// The class number is the school id followed by the class id, so school "12" and class
			// "03" show as 班号：1203.
			txtClassNo.setText("班号："+getUnNullString(msg.getSchoolId(),"")+getUnNullString(msg.getClassId(),""));
			txtClassName.setText(getUnNullString(msg.getClassName(),""));
			ImageLoader.getInstance().displayImage(msg.getPath(), ivPhoto,ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
			layoutClass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					transfer(ActClassData.class, msg.getClassUuid(), "classUuid");
				}
			});
		}
	}
	private void exitClass(int outStatus,int msgType){
		if(msg==null){
			doToast("信息不存在");
		}else{
			String userName = null;
			if(getLoginUser() != null){
				userName = getLoginUser().getNickName();
			}
			try {
				
				// The nickname goes into the query string, URL-encoded as UTF-8; the class data
				// goes in the parameters built from the message.
				VolleyUtils.requestService(Request.Method.POST, SystemConst.getExitClassUrl()+"&userName="+ URLEncoder.encode(getUnNullString(userName, ""), "UTF-8"),
						URL.getExitClassParams(msg.getClassUuid(), msg.getRole(), msg.getSchoolId(), msg.getSchoolName(), msg.getClassId(), msg.getClassName(), msg.getFromId(), msg.getPath(), outStatus, msg.getHistoryUuid(),msgType),
						new LoadingDialogResultListenerImpl(mActivity, "正在发送请求") {

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								
								ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
								// A reply that does not parse into a ResultVo falls back to the
								// generic service error text.
								if(vo==null){
									doToast(R.string.msg_wso_error);
								}else if(vo.getResultCode()==0){
									doToast("申请处理成功");
									setResult(RESULT_OK);
									finish();
								}else{
									doToast(vo.getResultMsg());
								}
							}

							@Override
							public void onError() {
								super.onError();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Written once in initUI and read by the card's click handler and by exitClass on every button
	 * press.
	 */
	private PushClassMsg msg;
	@Override
	public void onClick(View v) {
		// Each button fixes both values at once: accept sends outStatus 1 with type 5402, and
		// refuse sends outStatus 2 with type 5403.
		switch (v.getId()) {
		case R.id.btn_accept:
			exitClass(1, PushMessage.PUSH_EXIT_CLASS_ACCEPT);
			break;
		case R.id.btn_refuse:
			exitClass(2, PushMessage.PUSH_EXIT_CLASS_REFUSE);
			break;
		default:
			break;
		}
	}

}
