/*
 * Binds TimeLine items to time_line_item rows using the holder pattern of ViewHolderListAdapter.
 * getConvertView inflates a row, getHolder and findView store its views in a TimeLineHolder, and
 * refreshView writes the item's time, school and content and loads its image.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.TimeLine;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TimeLineAdapter extends ViewHolderListAdapter<TimeLine,TimeLineHolder>{

	public TimeLineAdapter(Context context) {
		super(context);
	}

	@Override
	protected void findView(View convertView, TimeLineHolder holder,
			TimeLine item) {
		holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
		holder.txtSchool = (TextView) convertView.findViewById(R.id.txt_school);
		holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
		holder.iv = (ImageView) convertView.findViewById(R.id.iv);
	}

	@Override
	protected View getConvertView(TimeLine item, LayoutInflater mInflater) {
		return mInflater.inflate(R.layout.time_line_item, null);
	}

	@Override
	protected TimeLineHolder getHolder() {
		return new TimeLineHolder();
	}

	@Override
	protected void refreshView(int position, TimeLine item, View convertView,
			TimeLineHolder holder) {
		// Each field is set on every refresh with an empty fallback, so a reused row never keeps
		// text from a previous item.
		holder.txtTime.setText(ActBase.getUnNullString(item.getTime(), ""));
		holder.txtSchool.setText(ActBase.getUnNullString(item.getSchool(), ""));
		holder.txtContent.setText(ActBase.getUnNullString(item.getContent(), ""));
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.iv, ImageLoaderUtil.getOptionCustom(R.drawable.defalt_pic));
	}

}
