/*
 * Shows the logged-in user's profile and lets the user change it, including the photo, edu number,
 * name, account type, birthday, nickname, gender and signature. initUI wires the rows and builds a
 * reusable gender dialog. onResume refills every field from getLoginUser, so values edited in the
 * ActModify* screens appear on return. Birthday and gender are posted straight to the my-center
 * URL and saved locally only after the server answers with result code 0. A new photo goes through
 * camera or gallery, then ClipImage, then UpLoadFileUtil, then saveImg, with the filePath field
 * carrying the image path between these steps.
 */
package cn.obsabex.jiaoyuhao.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.fileupload.UpLoadEntity;
import cn.obsabex.fileupload.UpLoadFileUtil;
import cn.obsabex.fileupload.UpLoadResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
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

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActMyCenter extends ActBase implements View.OnClickListener {

    /**
     * Shared between steps: takeCapture sets it before the camera result arrives, case 98 sets it
     * from the gallery result, and case 99 reads it back; it must still hold the camera path when
     * onActivityResult runs, so it is kept in the saved state when the screen is recreated meanwhile.
     */
    private String filePath;// 图片存放的路径
    /**
     * Built once in initUI and reused. The gender row shows it, and genderClick dismisses it only
     * after the server accepts the change, so the user can pick again after a failure.
     */
    private Dialog genderDialog;
    private DialogAdapter dialogAdapter;
    private ListView dialogLv;

    @Override
    protected int getLayoutId() {
        return R.layout.mycenter;
    }

    private ImageView ivPhoto;
    private LinearLayout layoutPhoto, layoutName, layoutEduNo, layoutAccountType,
            layoutBirthday, layoutNickName, layoutGender, layoutSignature;

    private TextView txtEduNo, txtName, txtAccountType, txtBirthday, txtNickName, txtGender, txtSignature;

    @Override
    protected void initUI() {
        // Only the rows registered below reach onClick; each click is dispatched there by view id.
        super.initUI();
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
        layoutName = (LinearLayout) findViewById(R.id.layout_name);
        layoutEduNo = (LinearLayout) findViewById(R.id.layout_edu_no);
        layoutAccountType = (LinearLayout) findViewById(R.id.layout_account_type);
        layoutBirthday = (LinearLayout) findViewById(R.id.layout_brithday);
        layoutNickName = (LinearLayout) findViewById(R.id.layout_nickname);
        layoutGender = (LinearLayout) findViewById(R.id.layout_gender);
        layoutSignature = (LinearLayout) findViewById(R.id.layout_signature);

        txtEduNo = (TextView) findViewById(R.id.txt_edu_no);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtAccountType = (TextView) findViewById(R.id.txt_account_type);
        txtBirthday = (TextView) findViewById(R.id.txt_birthday);
        txtNickName = (TextView) findViewById(R.id.txt_nick_name);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtSignature = (TextView) findViewById(R.id.txt_signature);

        ivPhoto.setOnClickListener(this);
        layoutPhoto.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutEduNo.setOnClickListener(this);
        layoutAccountType.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);
        layoutNickName.setOnClickListener(this);
        layoutGender.setOnClickListener(this);
        layoutSignature.setOnClickListener(this);

        // The dialog's list holds the two labels from getData. Tapping a row goes through
        // DialogAdapter.refreshView's listener, which maps the label to M or F and calls
        // genderClick.
        genderDialog = new Dialog(this, R.style.AlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.attendance_report_dialog, null);
        dialogLv = (ListView) dialogView.findViewById(R.id.listview);
        dialogAdapter = new DialogAdapter(this);
        dialogAdapter.addListData(getData());
        dialogLv.setAdapter(dialogAdapter);
        dialogAdapter.notifyDataSetChanged();
        genderDialog.setContentView(dialogView);
        // The photo is loaded from the cached profile URL, with the default header drawable passed
        // into the display options.
        ImageLoader.getInstance().displayImage(getLoginUser().getProfileImageUrl(), ivPhoto,
                ImageLoaderUtil.getOption(R.drawable.defalt_header));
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
    protected void onResume() {
        // This runs on every resume, not only once, so text changed by the edit activities is
        // shown on return; if there is no logged-in user, every field keeps its previous text.
        super.onResume();
        User user = getLoginUser();
        if (user != null) {
            txtEduNo.setText(getUnNullString(user.getEduId(), ""));
            txtName.setText(getUnNullString(user.getRealName(), ""));
            txtBirthday.setText(DateUtil.getCommonFormatDate(user.getBirthday(), "yyyy年MM月dd日"));
            txtNickName.setText(getUnNullString(user.getNickName(), ""));
            //性别
            if (user.getGender() != null) {
                if ("F".equals(user.getGender())) {
                    txtGender.setText("女");
                }
                if ("M".equals(user.getGender())) {
                    txtGender.setText("男");
                }
            } else {
                txtGender.setText("");
            }
            // Type 1 is shown as student, 2 as teacher and 3 as parent; every other number falls
            // to 其他.
            switch (user.getUserType()) {
                case 1:
                    txtAccountType.setText("学生");
                    break;
                case 2:
                    txtAccountType.setText("老师");
                    break;
                case 3:
                    txtAccountType.setText("家长");
                    break;
                default:
                    txtAccountType.setText("其他");
                    break;
            }
            txtSignature.setText(getUnNullString(user.getSignature(), ""));
        }
    }

    /**
     * Row order in the gender dialog is 男 first, then 女; the click handler maps by label text, not
     * by position.
     */
    private ArrayList<String> getData() {
        ArrayList<String> lists = new ArrayList<String>();
        lists.add("男");
        lists.add("女");
        return lists;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.layout_photo://　选择头像
                selectHeadImg();
                break;
            case R.id.iv_photo://　选择头像
                selectHeadImg();
                break;
            case R.id.layout_edu_no://你的教育号
                transfer(ActModifyEduNo.class);
                break;
            case R.id.layout_name://  名字
                transfer(ActModifyName.class);
                break;
            case R.id.layout_brithday://  生日
                // The date picker's dateString gets "T000000" appended before it is sent. The same
                // string is stored on success, so the stored birthday always carries that time
                // suffix.
                DialogUtil.selectDate(this, new DialogUtil.SelectDateListener() {
                    @Override
                    public void select(String year, String month, String day, String dateString) {
                        String birthday = dateString + "T000000";
                        if (TextUtils.isEmpty(birthday)) {
                            doToast("出生日期不能为空!");
                        } else {
                            birthdayClick(birthday);
                        }
                    }
                });
                break;
            case R.id.layout_nickname://  昵称
                transfer(ActModifyNickName.class);
                break;
            case R.id.layout_gender://  性别
                // The isShowing check keeps a second tap from calling show on a dialog that is
                // already up.
                if (genderDialog != null && !genderDialog.isShowing()) {
                    genderDialog.show();
                }
                break;
            case R.id.layout_signature://  个性签名
                transfer(ActModifySignature.class);
                break;

        }
    }

    /**
     * Offers two actions, camera (takeCapture) and gallery (fromLocal). Both continue in
     * onActivityResult, and both end at ClipImage with request code 231.
     */
    private void selectHeadImg() {
        ActionSheetDialog photoDialog = new ActionSheetDialog(ActMyCenter.this);
        photoDialog.builder();
        photoDialog.setCancelable(true);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                takeCapture();
            }
        });
        photoDialog.addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                fromLocal();
            }
        });
        photoDialog.show();
    }

    /** 拍照 */
    private void takeCapture() {
        // The path returned here is kept in filePath. Case 99 in onActivityResult later checks
        // that this file exists before cropping it.
        filePath = ImageUtil.getPicture(this);// 获取拍照的图片路径
    }

    /** 启动本地相册程序选择图片 */
    private void fromLocal() {
        ImageUtil.fromLocal(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored, and filePath is
        // not touched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 98:// 重查询返回的路径
                    String dataString = data.getDataString();
                    if (dataString.contains("file://")) {
                        filePath = dataString.replace("file://", "");
                        transfer(ClipImage.class, filePath, "PATH",
                                231);
                    } else {
                        // Otherwise the data is treated as a content URI, and the media provider
                        // is queried for it; only the first row is read.
                        Uri uri = data.getData();
                        if (uri != null) {
                            Log.i("uri", uri.toString());
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                                    String path = null;
                                    String mimeType = null;
                                    // getColumnIndex returns -1 when the column is absent. In that
                                    // case filePath is cleared, so no earlier path is cropped.
                                    if (index >= 0) {
                                        path = cursor.getString(index);
                                    }
                                    filePath = path;
                                    if (mimeTypeIndex >= 0) {
                                        mimeType = cursor.getString(mimeTypeIndex);
                                    }
                                    cursor.close();
                                    // ClipImage is started for the path under request code 231,
                                    // and case 231 below receives its result.
                                    if (filePath != null) {
                                        transfer(ClipImage.class, filePath, "PATH",
                                                231);
                                    }
                                } else {
                                    cursor.close();
                                }
                            }
                        }
                    }
                    break;
                case 99:// 调用系统相机返回的图片文件以及路径
                    // The camera branch crops the file only if it exists at the saved path. Its
                    // orientation is reset in place first, so ClipImage receives an upright image.
                    if (FileUtil.isExist(filePath)) {
                        ImageUtil.resetImageOrientation(filePath);
                        // 对filePath的文件进行处理
                        transfer(ClipImage.class, filePath, "PATH",
                                231);
                    }
                    break;
                case 231:// 修剪后的照片
                    // ClipImage returns the cropped file path in the "bitmap" extra. That file is
                    // shown right away as a local file URI before the upload finishes. saveImg
                    // reloads the old URL if saving fails, which undoes this preview.
                    String imgPath = data.getStringExtra("bitmap");
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imgPath)).toString(), ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));
                    UpLoadEntity upLoadEntity = new UpLoadEntity();
                    upLoadEntity.setFilePath(imgPath);
                    // The entity is uploaded with type "1", and UpLoadFileUtil shows the given
                    // progress text while it runs.
                    upLoadEntity.setType("1");
                    new UpLoadFileUtil(this, upLoadEntity, "正在上传头像", new UpLoadFileUtil.UpLoadFileListener() {
                        @Override
                        public void onSuccessAll(List<UpLoadResultVo> resultList) {
                            // Only one file is uploaded, so the first result carries the new image
                            // id and URL passed to saveImg.
                            saveImg(resultList.get(0));
                        }

                        @Override
                        public void onSuccessOne(int order, UpLoadResultVo resultVo) {
                        }

                        @Override
                        public void onProgressUpdate(int order, int progress) {
                        }

                        @Override
                        public void onError(int order, String errMsg) {
                            doToast(errMsg);
                        }

                        @Override
                        public void onCancell(int order) {
                        }
                    });

                default:
                    break;
            }
        }
    }

    /** 保存 */
    protected void saveImg(final UpLoadResultVo resultVo) {
        // Sends the current profile image id, or an empty string if it is null, together with the
        // uploaded file's id. On result code 0, the cached user's image id and URL are replaced.
        // On a null parse, a non-zero code or a request error, ivPhoto is reloaded from the
        // unchanged cached URL.
        VolleyUtils
                .requestService(
                        Request.Method.POST,
                        SystemConst.getMyCenterUrl(),
                        URL.getMyCenterImgParams(getUnNullString(getLoginUser().getProfileImageId(), ""), resultVo.getId()),
                        new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                System.out.println(response);
                                ResultVo<?> rs = GsonUtil.deser(response, ResultVo.class);
                                // A null deserialisation result is handled like a failed save, so
                                // the preview from case 231 is rolled back.
                                if (rs == null) {
                                    doToast("头像保存失败");
                                    ImageLoader.getInstance().displayImage(getLoginUser().getProfileImageUrl(), ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));
                                } else {
                                    if (rs.getResultCode() == 0) {// 服务器保存成功，修改本地缓存
                                        getLoginUser().setProfileImageId(resultVo.getId());
                                        getLoginUser().setProfileImageUrl(resultVo.getUrl());
                                    } else {
                                        doToast(rs.getResultMsg());
                                        // 恢复原头像
                                        ImageLoader.getInstance().displayImage(getLoginUser().getProfileImageUrl(), ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));

                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                                ImageLoader.getInstance().displayImage(getLoginUser().getProfileImageUrl(), ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header));
                            }

                        });
    }

    /** 生日 */
    void birthdayClick(final String birthday) {
        // Posts field code 3 with the old and new birthday. On result code 0 the user is updated,
        // persisted through SystemEnv.saveUser and redisplayed in the yyyy年MM月dd日 format;
        // otherwise the server message (for an unreadable reply, the network error) is toasted.
        VolleyUtils
                .requestService(
                        Request.Method.POST,
                        SystemConst.getMyCenterUrl(),
                        URL.getMyCenterBirthdayParams(3, getLoginUser().getBirthday(), birthday),
                        new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                System.out.println(response);
                                ResultVo<?> rs = GsonUtil.deser(response, ResultVo.class);
                                if (rs == null) {
                                    doToast(R.string.msg_wso_error);
                                } else if (rs.getResultCode() == 0) {
                                    getLoginUser().setBirthday(birthday);
                                    SystemEnv.saveUser(getLoginUser());
                                    txtBirthday.setText(DateUtil.getCommonFormatDate(birthday, "yyyy年MM月dd日"));
                                } else {
                                    doToast(rs.getResultMsg());
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                            }

                        });

    }

    /** 性别 */
    void genderClick(final String gender) {
        // An empty code is rejected locally. Otherwise field code 5 is sent with the old and new
        // gender, and on result code 0 the user is updated and persisted.
        if (TextUtils.isEmpty(gender)) {
            doToast("性别不能为空!");
        } else {
            VolleyUtils
                    .requestService(
                            Request.Method.POST,
                            SystemConst.getMyCenterUrl(),
                            URL.getMyCenterGenderParams(5, getLoginUser().getGender(), gender),
                            new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    System.out.println(response);
                                    ResultVo<?> rs = GsonUtil.deser(response, ResultVo.class);
                                    if (rs == null) {
                                        doToast(R.string.msg_wso_error);
                                    } else if (rs.getResultCode() == 0) {
                                        getLoginUser().setGender(gender);
                                        SystemEnv.saveUser(getLoginUser());
                                        // Any code other than "M" is displayed as 女; DialogAdapter
                                        // only ever passes M or F here.
                                        if ("M".equals(gender)) {
                                            txtGender.setText("男");
                                        } else {
                                            txtGender.setText("女");
                                        }
                                        genderDialog.dismiss();
                                    } else {
                                        doToast(rs.getResultMsg());
                                    }
                                }

                                @Override
                                public void onError() {
                                    super.onError();
                                }

                            });
        }
    }

    /**
     * Supplies the hooks that ViewHolderListAdapter calls: getConvertView inflates a row,
     * getHolder creates the holder, findView binds its views and refreshView fills them for each
     * item.
     */
    public class DialogAdapter extends ViewHolderListAdapter<String, ViewHolder> {

        public DialogAdapter(Context context) {
            super(context);
        }

        @Override
        protected void findView(View convertView, ViewHolder holder, String item) {
            holder.txtDialogListItem = (TextView) convertView.findViewById(R.id.txt_dialog_list_item);
            holder.ivDialogOk = (ImageView) convertView.findViewById(R.id.iv_dialog_ok);
        }

        @Override
        protected View getConvertView(String item, LayoutInflater mInflater) {
            return mInflater.inflate(R.layout.attendance_report_dialog_list_item, null);
        }

        @Override
        protected ViewHolder getHolder() {
            return new ViewHolder();
        }

        @Override
        protected void refreshView(int position, final String item, View convertView, ViewHolder holder) {
            holder.txtDialogListItem.setText(item);
            // A fresh listener is attached on every refresh and captures that row's label. 男 maps
            // to "M" and any other label to "F".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gender;
                    if ("男".equals(item)) {
                        gender = "M";
                    } else {
                        gender = "F";
                    }
                    genderClick(gender);
                }
            });
        }
    }

    /**
     * Holds the row views found in findView, so refreshView can reach them without looking them up
     * again.
     */
    public class ViewHolder {
        public TextView txtDialogListItem;
        public ImageView ivDialogOk;
    }
}
