/*
 * Shows a paged, pull-to-refresh list of nearby users of one kind, fetched from the server around
 * the last known position. The user kind and the title come from the starting Intent. Pulling the
 * head reloads page 1, and pulling the foot asks for the page after currentPager. getNearBy sends
 * a request only once App.lat and App.lng are nonzero, and its success handler replaces or appends
 * the adapter's data. Tapping a row opens that user's contact detail by user id.
 */
package cn.obsabex.jiaoyuhao.find;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.NearBy;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.contact.ActContactFriendDetail;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActNearPerson extends ActBase {
	private RefreshListView lv;
	private NearListAdapter adapter;
	/**
	 * Kind of user to search for; FindFragment sends 1, 2 or 3, and 99 is used when the extra is
	 * missing.
	 */
	private int userType = 99;
	/**
	 * Last page loaded successfully; a foot refresh asks for the one after it.
	 */
	private int currentPager = 0;

	protected int getLayoutId() {
		return R.layout.near_list;
	}

	protected void initUI() {
		super.initUI();
		initList();
		userType = getIntent().getIntExtra("type", 99);
		mTitleBar.mSetTitle(getIntent().getStringExtra("title"));
	}

	private void initList() {
		lv = (RefreshListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearBy nb = (NearBy) parent.getAdapter().getItem(position);

				Intent intent = new Intent();
				intent.setClass(ActNearPerson.this, ActContactFriendDetail.class);
				intent.putExtra("key", nb.getUserId());
				ActNearPerson.this.startActivity(intent);
			}
		});
		lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				getNearBy(1);
			}

			@Override
			public void onFootRefresh() {
				getNearBy(currentPager + 1);
			}
		});
		adapter = new NearListAdapter(App.getInstance().getApplicationContext());
		lv.setAdapter(adapter);
		lv.doPullRefreshing(500L);
	}

	public void getNearBy(final int pageNo) {
		// Both coordinates stay 0.0 until a location fix has been stored in App, so until then no
		// request is sent and the refresh indicator is just closed.
		if (App.lng != 0.0 && App.lat != 0.0) {
			VolleyUtils.requestService(Request.Method.GET,
					SystemConst.getFindnearUrl(), URL.getFindnearParams(userType, App.lng + "", App.lat + ""
							, "150000"),
					new ResultListenerImpl(this) {

						@Override
						public void onSuccess(String jsonStr) {
							super.onSuccess(jsonStr);
							// The refresh indicator is closed before parsing so it stops even when
							// the reply can't be read.
							lv.onRefreshComplete();
							NearByResult result = GsonUtil.deser(jsonStr, NearByResult.class);
							if (null == result) {
								ActNearPerson.doToast("错误：返回值解析出错");
								return;
							}
							if (result.getResultCode() == 0) {
								// currentPager moves only on a successful reply, so after a failed
								// foot refresh the next pull asks for the same page again.
								currentPager = pageNo;
								// Page 1 comes from a head refresh, so the old rows are dropped
								// and the adapter is set again before the new ones are added.
								if (pageNo == 1) {
									adapter.clearListData();
									lv.setAdapter(adapter);
								}
								if (result.getList() != null && result.getList().size() > 0) {
									adapter.addListData(result.getList());
								}
								adapter.notifyDataSetChanged();
								// With no next page the list is marked as fully loaded.
								if (!result.isHasNextPage()) {
									lv.setLoadingAll(true);
								}
							} else {
								ActNearPerson.doToast(result.getResultMsg());
							}
						}

						@Override
						public void onError() {
							super.onError();
							// On a request error only the indicator is closed; the page number and
							// the rows stay as they were.
							lv.onRefreshComplete();
						}
					});
		} else {
			doToast("正在获取位置信息，请稍后再试");
			lv.onRefreshComplete();
		}
	}

	class NearByResult extends ResultVo<NearBy> {
		private static final long serialVersionUID = 6383218277808064337L;
	}

	class NearListAdapter extends ViewHolderListAdapter<NearBy, ViewHolder> {
		private DisplayImageOptions option = ImageLoaderUtil.getOption(R.drawable.defalt_header);

		public NearListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void findView(View v, ViewHolder holder, NearBy data) {
			holder.iv = (ImageView) v.findViewById(R.id.iv);
			holder.txtName = (TextView) v.findViewById(R.id.txt_name);
			holder.txtContent = (TextView) v.findViewById(R.id.txt_content);
			holder.txtDis = (TextView) v.findViewById(R.id.txt_dis);
			holder.txtTime = (TextView) v.findViewById(R.id.txt_time);
		}

		@Override
		protected View getConvertView(NearBy data, LayoutInflater mInflater) {
			return mInflater.inflate(R.layout.near_list_item, null);
		}

		@Override
		protected ViewHolder getHolder() {
			return new ViewHolder();
		}

		@Override
		protected void refreshView(int position, NearBy data, View convertView, ViewHolder holder) {
			ImageLoader.getInstance().displayImage(getUnNullString(data.getProfileImageUrl(), ""), holder.iv, option);
			holder.txtName.setText(getUnNullString(data.getNickName(), ""));
			holder.txtContent.setText(getUnNullString(data.getSignature(), ""));

			double dis = data.getDistance();
			String disStr = "";
			// Above 500 the distance is shown in kilometres to one decimal: 1234 gives
			// round(12.34) = 12, then 1.2公里.
			if (dis > 500) {

				double disKM = (double) Math.round(dis / 100) / 10;
				disStr = disKM + "公里";
			} else {
				// Otherwise the value is multiplied by 1000 before the same rounding, which leaves
				// it at one decimal: 321.56 becomes 321560, round(3215.6) = 3216, so 321.6米.
				dis = dis * 1000;
				double disM = (double) Math.round(dis / 100) / 10;
				disStr = disM + "米";
			}
			holder.txtDis.setText(disStr);
			// A missing time is passed as an empty string rather than null.
			holder.txtTime.setText(DateUtil.getFriendlyDate(getUnNullString(data.getTime(), ""), "yyyyMMdd'T'HHmmss"));
		}
	}

	class ViewHolder {
		public ImageView iv;
		public TextView txtName;
		public TextView txtTime;
		public TextView txtContent;
		public TextView txtDis;
	}
}
