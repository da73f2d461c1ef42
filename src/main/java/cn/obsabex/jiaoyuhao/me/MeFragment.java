/*
 * Profile tab fragment. Its header shows the logged-in user's name, 教育号 and avatar, and four rows
 * open the profile, time-line, privacy and settings screens through one onClick switched on view
 * id.
 */
package cn.obsabex.jiaoyuhao.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.BaseFragment;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * “我”模块
 * 
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
	private ImageView ivHeader;
	private TextView tvNickName;
	private TextView tvEduNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		ivHeader = (ImageView) view.findViewById(R.id.iv_header);
		LinearLayout layoutMyInfo = (LinearLayout) view.findViewById(R.id.layout_myinfo);
		layoutMyInfo.setOnClickListener(this);
		TextView txtTimeLine = (TextView) view.findViewById(R.id.txt_time_line);
		txtTimeLine.setOnClickListener(this);
		TextView txtSafePrivacy = (TextView) view.findViewById(R.id.txt_safe_privacy);
		txtSafePrivacy.setOnClickListener(this);
		TextView txtSetting = (TextView) view.findViewById(R.id.txt_setting);
		txtSetting.setOnClickListener(this);
		tvNickName = (TextView) view.findViewById(R.id.tv_nickname);
		tvEduNo = (TextView) view.findViewById(R.id.tv_edu_no);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_myinfo:
			transfer(ActMyCenter.class);
			break;

		case R.id.txt_time_line:
			transfer(ActTimeLine.class);
			break;
		case R.id.txt_safe_privacy:
			transfer(ActSafePrivacy.class);
			break;
		case R.id.txt_setting:
			transfer(ActSetting.class);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is refilled on every resume, so changes made in the opened screens show on
		// return. Nothing is drawn when there is no user or the user has no id, and a null name or
		// 教育号 shows as empty.
		User user = App.getInstance().getLoginUser();
		if (user != null && user.getId() != null) {
			tvNickName.setText(user.getRealName() == null ? "" : user
					.getRealName());
			tvEduNo.setText("教育号："
					+ (user.getEduId() == null ? "" : user.getEduId()));

			ImageLoader.getInstance().displayImage(
					user.getProfileImageUrl(),
					ivHeader,
					ImageLoaderUtil
							.getOption(R.drawable.defalt_header));
		}
	}
}
