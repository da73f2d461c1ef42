/*
 * Edits an existing class, taken from the "classList" intent extra, and saves the changes to the
 * server. Name and declaration come from text fields. School and graduation date are held in
 * schoolId and graduationTime, changed by the school picker (request code 0) and a date dialog. The
 * photo runs on its own path: the camera (99) or gallery (98) gives an image, ClipImage crops it
 * (231), and the crop is uploaded and then linked to the class by updateImage. Either the photo
 * path or the submit button finishes the screen with RESULT_OK when the server returns result code
 * 0.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.School;
import cn.obsabex.fileupload.UpLoadEntity;
import cn.obsabex.fileupload.UpLoadFileUtil;
import cn.obsabex.fileupload.UpLoadResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.me.ClipImage;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.FileUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.util.ImageUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ActionSheetDialog;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ActEditClass extends ActBase implements View.OnClickListener {
	private TextView txtSubmit;
	private TextView txtSchool;
	private TextView txtTime;
	/**
	 * The graduation time: loaded from the class record, replaced by the date dialog, checked on
	 * submit and sent as it is.
	 */
	private String graduationTime;
	private LinearLayout layoutTime;
	private LinearLayout layoutSchool;
	/**
	 * Copied from the class record and sent back unchanged; this screen never edits it.
	 */
	private int role;
	private String schoolId;
	private String classUuid;
	private ClearEditText etxtName;
	private ClearEditText etxtSignture;
	private ImageView ivPhoto;
	/**
	 * Path of the photo in progress: set to the camera target, then to the gallery file, then to
	 * the cropped image that gets uploaded.
	 */
	private String filePath;
	private LinearLayout layoutPhoto;
	@Override
	protected int getLayoutId() {
		return R.layout.cf_edit_class;
	}
	@Override
	protected void initUI() {
		super.initUI();
		layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
		layoutPhoto.setOnClickListener(this);
		
		etxtName = (ClearEditText) findViewById(R.id.etxt_name);
		etxtSignture = (ClearEditText) findViewById(R.id.etxt_signture);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		ivPhoto.setOnClickListener(this);
		
		txtSubmit = (TextView) findViewById(R.id.txt_submit);
		txtSchool = (TextView) findViewById(R.id.txt_school);
		txtTime = (TextView) findViewById(R.id.txt_graduation_time);
		txtSubmit.setOnClickListener(this);
		
		layoutTime = (LinearLayout) findViewById(R.id.layout_graduation_time);
		layoutTime.setOnClickListener(this);
		
		layoutSchool = (LinearLayout) findViewById(R.id.layout_school);
		layoutSchool.setOnClickListener(this);
		// Without this extra the fields stay blank and classUuid stays null, so submit always
		// stops at its first check.
		ClassList cl = (ClassList) getIntent().getSerializableExtra("classList");
		if(cl!=null){
			ImageLoader.getInstance().displayImage(cl.getPath(), ivPhoto,ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
			txtSchool.setText(getUnNullString(cl.getSchoolName(),""));
			txtTime.setText(DateUtil.getCommonFormatDate(getUnNullString(cl.getGraduationTime(), ""), "yyyy年MM月dd日"));
			etxtName.setText(getUnNullString(cl.getClassName(),""));
			// Puts the cursor after the loaded name instead of at its start.
			etxtName.setSelection(getStringByUI(etxtName).length());
			etxtSignture.setText(getUnNullString(cl.getDeclaretion(),""));
			schoolId = cl.getSchoolUuid();
			classUuid = cl.getClassUuid();
			role = cl.getRole();
			graduationTime = cl.getGraduationTime();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_photo:
			ivPhoto.performClick();
			break;
		case R.id.iv_photo:
			selectHeadImg();
			break;
		case R.id.txt_submit:
			// Checks run in order and stop at the first failure: class id, name, school, then
			// graduation date.
			if(classUuid==null){
				doToast("classUuid不能为空!");
			}else if(TextUtils.isEmpty(getStringByUI(etxtName))){
				doToast("班级名称不能为空!");
			}else if(TextUtils.isEmpty(schoolId)){
				doToast("学校不能为空!");
			}else if(DateUtil.compareDate(DateUtil.getCommonFormatDate(graduationTime, DateUtil.YYYYMMDDHHMMSS), DateUtil.getCurrentDay())){
				doToast("毕业时间不能小于当前时间");
			}else{
				requestService();
			}
			break;
		case R.id.layout_school:
			// Request code 0 is the one onActivityResult reads back as the chosen School.
			transfer(ActSelectSchool.class,0);
			break;
		case R.id.layout_graduation_time:
			DialogUtil.selectDate(this,  new DialogUtil.SelectDateListener() {
				
				@Override
				public void select(String year, String month, String day,
						String dateSql) {
					// The dialog gives only a date, so "T000000" adds a midnight time part. This
					// gives the value the same shape the submit check parses with
					// DateUtil.YYYYMMDDHHMMSS.
					graduationTime = dateSql+"T000000";
					txtTime.setText(DateUtil.getCommonFormatDate(getUnNullString(graduationTime, ""), "yyyy年MM月dd日"));
				}
			});
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers leave the school, date and photo as they were.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0:
				School school = (School) data.getSerializableExtra("school");
				if(school!=null){
					txtSchool.setText(school.getName());
					schoolId = school.getId();
				}
				break;
			case 98:// 从相册获取照片并进行裁剪
				String picPath = data.getDataString();
				if (picPath.contains("file://")) {
					filePath = picPath.replace("file://", "");
					transfer(ClipImage.class, filePath, "PATH", 231);
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Log.i("uri", uri.toString());
						ContentResolver cr = getContentResolver();
						// The file path is read from the media DATA column of the first row; if
						// that column is absent, filePath keeps its previous value.
						Cursor cursor = cr.query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int columnIdx = cursor
									.getColumnIndex(Media.DATA);
							int columnIdxMt = cursor
									.getColumnIndex(Media.MIME_TYPE);
							if (columnIdx >= 0) {
								filePath = cursor.getString(columnIdx);
							}
							if (columnIdxMt >= 0) {
								cursor.getString(columnIdxMt);
							}
							cursor.close();
							if (filePath != null) {
								transfer(ClipImage.class, filePath, "PATH", 231);
							}
						} else if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			case 99:// 为拍照时调用
				// The camera writes to the filePath set earlier by takeCapture, so only an
				// existing file goes on to cropping.
				if (FileUtil.isExist(filePath)) {
					// 保持图片的方向
					ImageUtil.resetImageOrientation(filePath);
					
					transfer(ClipImage.class, filePath, "PATH", 231);
				}
				break;
			case 231:
				// ClipImage returns the cropped file under "bitmap"; it is shown at once and then
				// uploaded.
				String path = data.getStringExtra("bitmap");
				filePath = path;
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(),
						ivPhoto,ImageLoaderUtil.getOption(R.drawable.defalt_header));
				
				uploadImage();
				break;
				
			default:
				break;
			}
			
		}
	}
	/**
	 * Uploads the cropped file as a type "1" entity; only the all-done callback acts, while
	 * per-file progress, errors and cancels do nothing here.
	 */
	private void uploadImage() {
		UpLoadEntity entity = new UpLoadEntity();
		entity.setFilePath(filePath);
		entity.setType("1");
		
		new UpLoadFileUtil(this, entity,
				"正在上传图片", new UpLoadFileUtil.UpLoadFileListener() {
					@Override
					public void onSuccessOne(int order, UpLoadResultVo result) {
						
					}
					@Override
					public void onSuccessAll(List<UpLoadResultVo> results) {
						// One file is sent, so only the first result's id is used.
						updateImage(results.get(0));
					}
					@Override
					public void onProgressUpdate(int order, int progress) {
						
					}
					@Override
					public void onError(int order, String errorMsg) {
						
					}
					@Override
					public void onCancell(int order) {
						
					}
				});
	}
	/**
	 * Links the uploaded file id to the class; a null result sends nothing.
	 */
	private void updateImage(UpLoadResultVo vo){
		if(vo!=null){
			VolleyUtils.requestService(Request.Method.POST, SystemConst.getUpdateClassImageUrl(), URL.getUpdateClassImageParams(classUuid, vo.getId()), new LoadingDialogResultListenerImpl(this, "正在上传图片") {

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					ResultVo<?> vo=GsonUtil.deser(response, ResultVo.class);
					if(vo==null){
						doToast(R.string.msg_wso_error);
					}else if(vo.getResultCode()==0){
						doToast("上传成功");
						setResult(RESULT_OK);
						// Finishing here closes the screen, so name, school or date edits not yet
						// submitted are not sent by this path.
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
		}
	}
	private void takeCapture() {
		// Keeps the path the camera will write to, so that request code 99 can find the photo
		// later.
		filePath = ImageUtil.getPicture(this);
	}

	private void fromLocal() {
		ImageUtil.fromLocal(this);
	}
	private void selectHeadImg() {
		ActionSheetDialog photoDialog = new ActionSheetDialog(this);
		photoDialog.builder();
		photoDialog.setCancelable(true);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {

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
	}
	/**
	 * Sends the current name and declaration text together with the held schoolId, graduationTime and
	 * role; only result code 0 closes the screen.
	 */
	private void requestService() {
		VolleyUtils.requestService(Request.Method.POST, SystemConst.getUpdateClassUrl(),
				URL.getUpdateClassParams(classUuid, getStringByUI(etxtName), getStringByUI(etxtSignture),schoolId,graduationTime,role),
				new LoadingDialogResultListenerImpl(this, "正在提交数据") {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						
						ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
						if(vo==null){
							doToast(R.string.msg_wso_error);
						}else if(vo.getResultCode()==0){
							doToast("编辑成功");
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
	}

}
