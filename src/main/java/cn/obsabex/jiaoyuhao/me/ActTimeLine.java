/*
 * Screen for composing a time-line entry, showing the user's avatar, a date, a school picker and
 * an optional photo above a list of entries and a year column. The date is held in compact
 * yyyyMMdd'T'HHmmss form and shown reformatted. The photo passes through a chain of activity
 * results: camera or gallery sets filePath, the ClipImage crop (request code 231) sets imgPath,
 * and addTimeLine uploads imgPath before handing the result to addTimeLineData. Years run from the
 * current year down to the user's birth year, and only one is selected at a time.
 */
package cn.obsabex.jiaoyuhao.me;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.TimeLine;
import cn.obsabex.entity.Year;
import cn.obsabex.fileupload.UpLoadEntity;
import cn.obsabex.fileupload.UpLoadFileUtil;
import cn.obsabex.fileupload.UpLoadResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.ImageUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActTimeLine extends ActBase implements View.OnClickListener {
	private TextView txtDate;// 日期
	/**
	 * Set in initUI or by the date picker, and always converted to yyyy年MM月dd日 before it is shown
	 * in txtDate.
	 */
	private String date;
	/**
	 * ----------------------------------------------------------------
	 * School-----------------------------------------
	 */
	private TextView txtSchool;// 学校
	private Dialog schoolDialog;
	private Button btnClose;// 校园弹框的关闭按钮
	private EditText etxtKey;// 校园弹框的搜索关键词
	private ListView lvSchool;// 校园列表
	/**
	 * ----------------------photo----------------------------------------
	 */
	private ImageView ivImg;
	/**
	 * Source image from the camera or gallery, which is handed to the crop screen. It is kept in
	 * the saved state, so the camera's photo is found when the screen was recreated meanwhile.
	 */
	private String filePath;
	/**
	 * Cropped image path from the request-231 result. addTimeLine uploads it only when it is
	 * non-empty.
	 */
	private String imgPath;
	/**
	 * ----------------------headImg----------------------------------------
	 */
	private ImageView ivHeader;
	/**
	 * --------------------btn----------------
	 */
	private Button btnAdd;// 发送
	/**
	 * The year whose entries the list shows.
	 */
	private int selectYear;

	@Override
	protected int getLayoutId() {
		return R.layout.time_line;
	}

	@Override
	protected void initUI() {
		super.initUI();
		date = DateUtil.format(new Date(), "yyyyMMdd'T'HHmmss");
		// 头像
		ivHeader = (ImageView) findViewById(R.id.iv_head);
		ImageLoader.getInstance().displayImage(
				App.getInstance().getLoginUser().getProfileImageUrl(),
				ivHeader,
				ImageLoaderUtil.getOption(R.drawable.defalt_header));
		// 发布时间
		txtDate = (TextView) findViewById(R.id.txt_date);
		txtDate.setText(DateUtil.getCommonFormatDate(date, "yyyy年MM月dd日"));
		txtDate.setOnClickListener(this);
		// 发布学校
		txtSchool = (TextView) findViewById(R.id.txt_school);
		txtSchool.setOnClickListener(this);
		// 添加的照片
		ivImg = (ImageView) findViewById(R.id.iv_img);
		ivImg.setOnClickListener(this);
		// 发送
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);

		// 时间轴内容start---------------
		final TextView tvSelectYear = (TextView) findViewById(R.id.tv_select_year);
		ListView lv = (ListView) findViewById(R.id.lv);
		final TimeLineAdapter adapter = new TimeLineAdapter(this);
		List<TimeLine> items = new ArrayList<TimeLine>();
		items.add(new TimeLine());
		items.add(new TimeLine());
		items.add(new TimeLine());
		adapter.addListData(items);
		// The 30dp gap is converted to pixels for the device's density.
		lv.setDividerHeight(UIUtil.dip2px(this, 30));
		lv.setAdapter(adapter);
		// 时间轴内容end---------------

		final ListView lvYear = (ListView) findViewById(R.id.lv_year);
		final YearAdapter yearAdapter = new YearAdapter(this, lvYear);
		final List<Year> years = new ArrayList<Year>();
		String birth = DateUtil.getCommonFormatDate(getLoginUser().getBirthday(), "yyyy");
		// A missing birthday leaves a single entry for the current year, and so does a birth year
		// that fails to parse in the catch below.
		if (TextUtils.isEmpty(birth)) {
			years.add(new Year(DateUtil.getNowYear() + "", DateUtil.getNowYear()));
		} else {
			try {
				int birthYear = Integer.parseInt(birth);
				int nowYear = DateUtil.getNowYear();
				// Example: with a birth year three years before now (N), the loop adds N, N-1 and
				// N-2 and stops with nowYear equal to the birth year.
				while (nowYear > birthYear) {
					years.add(new Year(nowYear + "", nowYear));
					nowYear--;
				}
				// After the loop nowYear equals the birth year, or stays at the current year when
				// the birth year is not earlier, so the last entry is labelled 出生 with that year.
				years.add(new Year("出生", nowYear));
			} catch (Exception e) {
				years.add(new Year(DateUtil.getNowYear() + "", DateUtil.getNowYear()));
			}
		}
		yearAdapter.setListData(years);
		lvYear.setAdapter(yearAdapter);
		// YearAdapter selects the first year when it first draws, so that year's entries load first.
		selectYear = years.get(0).getYear();
		loadTimeLine();
		lvYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Year year = (Year) parent.getAdapter().getItem(position);
				if (year != null) {
					tvSelectYear.setText(year.getYear() + "");
					for (Year y : years) {
						// Selection is matched by name, so names must be distinct. Exactly one
						// entry ends up selected, and notifyDataSetChanged recolours the rows.
						if (year.getName().equals(y.getName())) {
							y.setSelect(true);
						} else {
							y.setSelect(false);
						}
					}
					yearAdapter.notifyDataSetChanged();
					selectYear = year.getYear();
					loadTimeLine();
				}
			}
		});
		schoolDialog = new Dialog(this, R.style.AlertDialogStyle);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_chose_school, null);
		btnClose = (Button) dialogView.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		etxtKey = (EditText) dialogView.findViewById(R.id.etxt_key);
		etxtKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs on every edit and replaces the list's adapter. lvSchool is assigned a few lines
			// below, before the dialog can be shown and typed into.
			@Override
			public void afterTextChanged(Editable s) {
				// 暂用示例数据填充学校列表
				lvSchool.setAdapter(new ArrayAdapter<String>(ActTimeLine.this, android.R.layout.simple_list_item_1, new String[] {
						"first", "second", "third", "fourth", "fifth" }));
			}
		});
		lvSchool = (ListView) dialogView.findViewById(R.id.lv);

		schoolDialog.setContentView(dialogView);
		Window dialogWindow = schoolDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is changed after setContentView so that the dialog spans the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		dialogWindow.setAttributes(lp);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePath = savedInstanceState.getString("filePath");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:// 发布
			addTimeLine();
			break;
		case R.id.txt_school:// 选学校
			if (null != schoolDialog && !schoolDialog.isShowing()) {
				schoolDialog.show();
			}
			break;
		// btnClose sits inside the dialog view but uses this activity as its listener, so it is
		// handled here by id.
		case R.id.btn_close:// 关闭
			if (null != schoolDialog && schoolDialog.isShowing()) {
				schoolDialog.dismiss();
			}
			break;
		case R.id.txt_date:// 事件戳
			DialogUtil.selectDate(this, new DialogUtil.SelectDateListener() {
				@Override
				public void select(String year, String month,
						String day, String dateString) {
					// Builds the same compact form used in initUI with the time fixed at T000000,
					// then reformats it for display.
					date = year + month + day + "T000000";
					txtDate.setText(DateUtil.getCommonFormatDate(date, "yyyy年MM月dd日"));
				}
			});
			break;
		case R.id.iv_img:
			final ActionSheetDialog photoDialog = new ActionSheetDialog(this);
			photoDialog.builder();
			photoDialog.setCancelable(true);
			photoDialog.setCanceledOnTouchOutside(true);
			photoDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					takeCapture();
				}
			});
			photoDialog.addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Black,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							fromLocal();
						}
					});
			photoDialog.show();
			break;
		default:
			break;
		}
	}

	private void takeCapture() {
		// The returned path is kept so that the request-99 result can find the photo the camera
		// writes.
		filePath = ImageUtil.getPicture(this);

	}

	private void fromLocal() {
		ImageUtil.fromLocal(this);
	}

	@Override
	// 相册选图、拍照、裁剪后的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving filePath and imgPath as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 98:// 相册选图
				String dataString = data.getDataString();
				if (dataString.contains("file://")) {
					dataString = dataString.replace("file://", "");
					filePath = dataString;
					transfer(ClipImage.class, filePath, "PATH", 231);

				} else {
					/*
					 * 得到选择的文件Uri
					 */
					Uri uri = data.getData();
					if (uri != null) {
						Log.i("uri", uri.toString());
						/*
						 * 得到该图片的ContentProvider数据游标Cursor
						 */
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int fileIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							int typeIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							// getColumnIndex returns -1 when the provider lacks a column, so each
							// read is guarded; without the path column no earlier path is cropped.
							filePath = null;
							if (fileIndex >= 0) {
								// 获得图片文件的绝对路径
								filePath = cursor.getString(fileIndex);
							}
							if (typeIndex >= 0) {
								cursor.getString(typeIndex);
							}
							/*
							 * 关闭游标，释放资源
							 */
							cursor.close();

							if (filePath != null) {
								transfer(ClipImage.class, filePath, "PATH",
										231);
							}

						} else if (cursor != null) {
							cursor.close();
						}

					}

				}
				break;
			case 99:// 拍照
				// The file exists only if the camera wrote it. It goes through
				// ImageUtil.resetImageOrientation before cropping.
				if (FileUtil.isExist(filePath)) {
					ImageUtil.resetImageOrientation(filePath);
					transfer(ClipImage.class, filePath, "PATH",
							231);
				}
				break;
			case 231:// 裁剪
				// The crop screen returns its saved path under the "bitmap" extra. That path
				// becomes imgPath and is displayed through a file URI.
				imgPath = data.getStringExtra("bitmap");
				ImageLoader.getInstance().displayImage(
						Uri.fromFile(new File(imgPath)).toString(),
						ivImg,
						ImageLoaderUtil
								.getOption(R.drawable.defalt_header));
				break;
			default:
				break;
			}
		}
	}

	private void addTimeLine() {
		// With a cropped photo, the upload runs first and addTimeLineData gets its result. Without
		// one, addTimeLineData gets null.
		if (!TextUtils.isEmpty(imgPath)) {
			UpLoadEntity entity = new UpLoadEntity();
			entity.setFilePath(imgPath);
			entity.setType("1");
			new UpLoadFileUtil(this, entity, "正在上传头像", new UpLoadFileUtil.UpLoadFileListener() {

				@Override
				public void onSuccessOne(int order, UpLoadResultVo result) {

				}

				@Override
				public void onSuccessAll(List<UpLoadResultVo> results) {
					// Only one entity is uploaded, so the first result belongs to the photo.
					addTimeLineData(results.get(0));
				}

				@Override
				public void onProgressUpdate(int order, int progress) {

				}

				@Override
				public void onError(int order, String msg) {
					ActBase.doToast(msg);
				}

				@Override
				public void onCancell(int order) {

				}
			});
		} else {
			addTimeLineData(null);
		}

	}

	protected void addTimeLineData(UpLoadResultVo vo) {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getAddTimeLineUrl(),
				URL.getAddTimeLineParams(date, getStringByUI(txtSchool), vo == null ? null : vo.getId()),
				new LoadingDialogResultListenerImpl(this, "正在发布") {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
						if (result != null && result.getResultCode() == 0) {
							imgPath = null;
							ivImg.setImageResource(R.drawable.icon_image);
							loadTimeLine();
						} else if (result != null) {
							doToast(result.getResultMsg());
						}
					}
				});
	}

	/** 加载所选年份的时间轴，新的在前 */
	private void loadTimeLine() {
		final TimeLineAdapter adapter = (TimeLineAdapter) ((ListView) findViewById(R.id.lv)).getAdapter();
		VolleyUtils.requestService(Request.Method.GET, SystemConst.getTimeLineListUrl() + "&year=" + selectYear, "",
				new ResultListenerImpl(this) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						TimeLineResult result = GsonUtil.deser(response, TimeLineResult.class);
						if (result != null && result.getResultCode() == 0) {
							adapter.clearListData();
							if (result.getList() != null) {
								adapter.addListData(result.getList());
							}
							adapter.notifyDataSetChanged();
						} else if (result != null) {
							doToast(result.getResultMsg());
						}
					}
				});
	}

	class TimeLineResult extends ResultVo<TimeLine> {
		private static final long serialVersionUID = 1L;
	}

}
