/*
 * Renders each Year as a text row coloured blue_deep when it is selected and black otherwise.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.BaseListAdapter;
import cn.obsabex.entity.Year;
import cn.obsabex.jiaoyuhao.R;

public class YearAdapter extends BaseListAdapter<Year> {
	private Context context;
	private ListView lv;
	private boolean isFirst = true;
	
	public YearAdapter(Context context,ListView lv) {
		super(context, R.layout.year_item);
		this.context=context;
		this.lv=lv;
	}

	@Override
	protected void refreshView(int index, Year item, View convertView) {
		TextView tv = (TextView) convertView.findViewById(R.id.tv_year);
		tv.setText(item.getName());
		// 首次绘制时默认选中第一项
		if (isFirst) {
			if (index == 0) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			isFirst = false;
		}
		if (item.isSelect()) {
			tv.setTextColor(context.getResources().getColor(R.color.blue_deep));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.black));
		}
	}

}
