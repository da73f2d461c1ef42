/*
 * Presents a six-page swipeable product showcase: each page is an image, its caption appears in a
 * shared text view that follows the selected page, and the last page carries a play button. While
 * the pages are built, a GET request fetches the video location. On success, the last list entry's
 * accessoryUuid becomes videoPath and is saved in SystemEnv; every failure is ignored silently.
 * Pressing play opens ActLovePenMain with videoPath under the "path" key, so that value is empty
 * if the request has not yet succeeded.
 */
package cn.obsabex.jiaoyuhao.main.lovepen;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

import java.util.ArrayList;

public class ActLovePenShow extends ActBase implements View.OnClickListener {

	/**
	 * imagesResIds and contents are matched by index, and onPageSelected reads contents[position],
	 * so both arrays need one entry per page.
	 */
	private int[] imagesResIds;
	private static final int IMAGE_COUNT = 6;
	private TextView txtBack;
	private ArrayList<View> mViews;
	private ViewPager mViewPager;
	private MyAdapter mAdapter;
	private String[] contents;
	private TextView txtContent;
	/**
	 * Stays empty until getVideoPath succeeds; doPlay passes whatever value it holds when pressed.
	 */
	private String videoPath = "";
	@Override
	protected int getLayoutId() {
		return R.layout.love_pen_show;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		txtContent = (TextView) findViewById(R.id.txt_content);
		txtBack.setOnClickListener(this);
		imagesResIds = new int[] { R.drawable.love_pen_show_one,
				R.drawable.love_pen_show_two, R.drawable.love_pen_show_three,
				R.drawable.love_pen_show_four,R.drawable.love_pen_show_five,R.drawable.love_pen_show_six };
		contents = new String[] {
				"1/6 Love pen采用世界领先屏幕书写笔技术，专为书写而生。",
				"2/6 Love pen外形精美，笔尖精细，笔尾橡皮头可实现橡皮功能、翻页功能。",
				"3/6 Love pen采用创新技术克服了笔尖与触点不一致的技术难题，实现了零误差。与专用软件教育号蓝牙配对使用时，能产生2048级压力感应，能够写出完美原笔迹的活力。",
				"4/6 Love pen采用高质感金属身材，七种颜色与时尚同步。",
				"5/6 Love pen笔身无任何按钮，书写即开，停笔即关，方便省电。",
				"6/6  无需购买昂贵的学习机和带有电磁屏的专用平板，就能让你的原有设备变成最好的学习工具。"};
		txtContent.setText(contents[0]);
		
		mViews = new ArrayList<View>();

		// Every page is inflated up front and kept in mViews, which MyAdapter serves by position.
		for (int i = 0; i < imagesResIds.length; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.love_pen_show_view_pager, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(imagesResIds[i]);
			ImageButton ibtn=(ImageButton) view.findViewById(R.id.ibtn);
			// Only the last page shows the play button; the others hide it with GONE.
			if(i==imagesResIds.length-1){
				ibtn.setVisibility(View.VISIBLE);
				ibtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doPlay();
					}
				});
			}else{
				ibtn.setVisibility(View.GONE);
			}
			mViews.add(view);
		}
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				txtContent.setText(contents[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		getVideoPath();
	}

	private void getVideoPath() {
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getLovePenUrl(), "",
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						LovePenPathResult result = GsonUtil.deserBequiet(
								response, LovePenPathResult.class);
						if (result != null && result.getList() != null
								&& result.getList().size() > 0) {
							// When several entries come back, the last one is used; an empty
							// accessoryUuid keeps the previous videoPath.
							LovePenPathVo vo = result.getList().get(
									result.getList().size() - 1);
							if (!TextUtils.isEmpty(vo.accessoryUuid)) {
								videoPath = vo.accessoryUuid;
								SystemEnv.setLovePenVideo(vo.accessoryUuid);
							}
						}
					}

					// 获取视频地址失败时不做任何提示
					@Override
					public void onServerError() {
					}

					// None of these overrides call super, so whatever ResultListenerImpl does on
					// errors is skipped.
					@Override
					public void onIOError() {
					}

					@Override
					public void onTimeOutError() {
					}

					@Override
					public void onError() {
					}

					@Override
					public void onSetTag(String tag) {
					}

					@Override
					public void onNoConnectionError() {
					}
				});
	}
	
	protected void doPlay() {
		transfer(ActLovePenMain.class, videoPath, "path", 0);
	}
	
	/**
	 * Serves the prebuilt views: instantiateItem adds the stored view for the position to the
	 * pager and returns that same view as the key, destroyItem removes it, and isViewFromObject
	 * compares by identity. Views are reused, never inflated again.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returns no state, so the pager has nothing to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		}
	}
	
	/**
	 * Gives Gson the element type LovePenPathVo; only accessoryUuid is read from each entry.
	 */
	class LovePenPathResult extends ResultVo<LovePenPathVo> {
		private static final long serialVersionUID = -1812939836821896655L;
	}

	class LovePenPathVo {
		public String accessoryUuid;
	}
}
