/*
 * List adapter with the holder pattern: a new row comes from getConvertView, getHolder makes its
 * holder, findView fills the holder with the row's views and the holder is kept as the row's tag;
 * refreshView binds an item on every getView. The list is kept by the adapter: addListData copies
 * the items in, clearListData starts a new list (a list taken earlier by getListData keeps its
 * items), getListData returns the held list itself.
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
 * 描述：ViewHolder方式的列表adapter <br>
 */
public abstract class ViewHolderListAdapter<T, H> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> listData = new ArrayList<T>();

	public ViewHolderListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/** 追加数据 */
	public void addListData(List<T> list) {
		listData.addAll(list);
	}

	/** 清空数据 */
	public void clearListData() {
		listData = new ArrayList<T>();
	}

	/** 当前数据 */
	public List<T> getListData() {
		return listData;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		H holder;
		if (convertView == null) {
			convertView = getConvertView(item, mInflater);
			holder = getHolder();
			findView(convertView, holder, item);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		refreshView(position, item, convertView, holder);
		return convertView;
	}

	/** 新建行视图 */
	protected abstract View getConvertView(T item, LayoutInflater mInflater);

	/** 新建holder */
	protected abstract H getHolder();

	/** 把行视图中的控件存入holder */
	protected abstract void findView(View convertView, H holder, T item);

	/** 用item填充行 */
	protected abstract void refreshView(int position, T item, View convertView, H holder);
}
