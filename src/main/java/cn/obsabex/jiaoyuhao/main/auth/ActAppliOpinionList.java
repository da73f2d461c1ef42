/*
 * Shows a read-only list of approval opinions handed over by the calling screen, and closes when
 * the cancel button is pressed. initUI takes the list from the intent extra "OpinionList", builds
 * the adapter and fills the ListView once. Each row shows the reviewer name, the suggestion and a
 * face icon that depends on the agree flag.
 */
package cn.obsabex.jiaoyuhao.main.auth;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AuthOpinion;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请查看意见界面
 * 
 */
public class ActAppliOpinionList extends ActBase implements View.OnClickListener {

	// 显示意见布局控件
	private Button btnCancel;
	// 意见LIST
	private List<AuthOpinion> opinions;
	private ListView lv;
	private AuthDetailAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.auth_application_opinion_list;
	}

	protected void initUI() {
		super.initUI();
		Intent intent = getIntent();
		// The adapter is built on the application context from App, not on this activity.
		adapter = new AuthDetailAdapter(App.getInstance()
				.getApplicationContext());
		opinions = new ArrayList<AuthOpinion>();
		// Precondition: the starting intent must carry extras whose "OpinionList" entry is a List
		// of AuthOpinion, since the cast here is unchecked.
		opinions = (List<AuthOpinion>) intent.getExtras().get("OpinionList");
		btnCancel = (Button) findViewById(R.id.appli_btn_cancle);
		btnCancel.setOnClickListener(this);
		initList();
	}

	private void initList() {
		lv = (ListView) findViewById(R.id.lv);

		// The adapter is emptied and attached before the opinions are added, and
		// notifyDataSetChanged then makes the ListView draw the new rows.
		adapter.clearListData();
		lv.setAdapter(adapter);
		adapter.addListData(opinions);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appli_btn_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	// 审批意见LIST显示意见适配器
	class AuthDetailAdapter extends
			ViewHolderListAdapter<AuthOpinion, ViewHolder> {

		public AuthDetailAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View convertView, ViewHolder holder,
				AuthOpinion item) {
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtOpinion = (TextView) convertView
					.findViewById(R.id.txt_opinion);
			holder.ivFace = (ImageView) convertView.findViewById(R.id.iv_face);

		}

		@Override
		protected View getConvertView(AuthOpinion item, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.auth_application_opinion_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		/**
		 * Null name or suggestion becomes empty text. Only an isAgree of exactly "0" shows the
		 * refuse face; any other value, including null, shows the agree face.
		 */
		@Override
		protected void refreshView(int position, AuthOpinion item,
				View convertView, ViewHolder holder) {
			holder.txtName.setText(getUnNullString(item.getUserName(), ""));
			// The two ideographic spaces in front of the suggestion act as a first-line indent.
			holder.txtOpinion.setText("　　"+getUnNullString(item.getSuggestion(),""));
			// 根据同意或不同意显示不同的图片
			if ("0".equals(item.getIsAgree())) {
				holder.ivFace.setImageDrawable(getResources().getDrawable(R.drawable.face_refuse));
			}else {
				holder.ivFace.setImageDrawable(getResources().getDrawable(R.drawable.face_agree));
			}

		}

	} // 适配器结束

	/**
	 * findView fills these fields for a row and refreshView later reads them.
	 */
	class ViewHolder {
		TextView txtName;
		TextView txtOpinion;
		ImageView ivFace;
	}

}
