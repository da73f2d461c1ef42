/*
 * List adapter for rows of one layout: the constructor takes the row layout id, getView inflates it
 * when no recycled row is offered and hands the row to refreshView with its position and item.
 */
package cn.obsabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：单一布局的列表adapter，子类只需实现refreshView <br>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private int layoutId;
	private List<T> listData = new ArrayList<T>();

	public BaseListAdapter(Context context, int layoutId) {
		this.mInflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	/** 设置列表数据，列表按引用保存 */
	public void setListData(List<T> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public T getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layoutId, parent, false);
		}
		refreshView(position, getItem(position), convertView);
		return convertView;
	}

	/** 用item填充行视图 */
	protected abstract void refreshView(int index, T item, View convertView);
}
