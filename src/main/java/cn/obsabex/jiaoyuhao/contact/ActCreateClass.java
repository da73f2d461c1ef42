/*
 * Creates a class from a form: the user enters a name and a declaration, picks a school on a
 * separate screen, can add an image, and then submits. If an image was chosen it is uploaded first
 * and the id it returns goes into the create request; otherwise an empty image id is sent.
 * Choosing an image goes through the camera or the gallery and then a crop screen. Each step's
 * result comes back through onActivityResult by request code, and the current path is kept in
 * filePath. On success the form layout is hidden, a summary layout is shown, and the returned
 * ClassList becomes the state that the QR-code and add-member actions need.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class ActCreateClass extends ActBase implements View.OnClickListener {

    /**
     * filePath holds the latest image path through gallery pick, taken photo and crop, and when it
     * is empty submit skips the upload. capturePath is where a started camera capture writes its
     * photo, so a cancelled capture leaves filePath as it was. schoolId and schoolUuid are set only
     * by the school-selection result, and schoolId must be non-empty before submit sends anything.
     */
    private String filePath,capturePath,schoolId,schoolUuid;

    private TextView txtClassNo, txtClassName, txtSignture,txtSchool;

    private ImageView ivPhoto,ivPhoto2;

    /**
     * Null until a create request succeeds with a non-empty list; the QR-code and add-member
     * clicks refuse to go on while it is null.
     */
    private ClassList classList;

    private ClearEditText etxtClassName, etxtSignture;

    private Button btnSubmit, btnFinish;

    private LinearLayout layoutCreate, layoutInit;

    private TextView txtAdduser,txtOrcode;

    /**
     * Concrete subclass that fixes the generic type, so the response can be deserialized by class
     * into ClassList items.
     */
    class ClassDetail extends ResultVo<ClassList>{

        private static final long serialVersionUID = 1L;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_create_class;
    }

    @Override
    protected void initUI() {
        super.initUI();
        txtClassNo = (TextView) findViewById(R.id.txt_class_no);
        txtClassName = (TextView) findViewById(R.id.txt_class_name);
        txtSignture = (TextView) findViewById(R.id.txt_signture);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        ivPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
        etxtClassName = (ClearEditText) findViewById(R.id.etxt_class_name);
        etxtSignture = (ClearEditText) findViewById(R.id.etxt_signture);
        layoutCreate = (LinearLayout) findViewById(R.id.layout_create);
        layoutInit = (LinearLayout) findViewById(R.id.layout_init);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);

        txtSchool = (TextView) findViewById(R.id.txt_school);
        txtAdduser = (TextView) findViewById(R.id.txt_adduser);
        txtAdduser.setOnClickListener(this);
        txtOrcode = (TextView) findViewById(R.id.txt_orcode);
        txtOrcode.setOnClickListener(this);

        LinearLayout layoutUpload = (LinearLayout)findViewById(R.id.layout_upload);
        layoutUpload.setOnClickListener(this);

        LinearLayout layoutSelectSchool = (LinearLayout)findViewById(R.id.layout_select_school);
        layoutSelectSchool.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_orcode:
                if (classList == null){
                    doToast("信息不存在");
                    break;
                }
                Intent intent = new Intent(this,ActORCode.class);
                intent.putExtra("name",getUnNullString(classList.getClassName(),""));
                intent.putExtra("url",getUnNullString(classList.getPath(),""));
                intent.putExtra("classUuid",getUnNullString(classList.getUuId(),""));
                // The class number is the school id followed by the class id, e.g. school 12 and
                // class 05 give 1205; null parts become empty strings.
                intent.putExtra("classNo",getUnNullString(classList.getSchoolId(),"")+getUnNullString(classList.getClassId(),""));
                startActivity(intent);
                break;
            case R.id.layout_upload:
                selectHeadImg();
                break;
            case R.id.layout_select_school:
                // Request code 0 is matched in onActivityResult, which reads the chosen School
                // back and fills in the school fields.
                transfer(ActSelectSchool.class,0);
                break;
            case R.id.btn_submit:

                // Checks run in the order name, then school, then image; each failure shows a
                // toast and stops without sending anything.
                if (TextUtils.isEmpty(getStringByUI(etxtClassName))){
                    doToast("班级名称不能为空");
                    break;
                }

                if (TextUtils.isEmpty(schoolId)){
                    doToast("学校不能为空");
                    break;
                }

                // Without a picked image the class is created with an empty image id; otherwise
                // the upload's success callback sends the create request.
                if (TextUtils.isEmpty(filePath)){
                    requestService("");
                }else {
                    uploadImage();
                }

                break;
            case R.id.txt_adduser:
                if (classList == null){
                    doToast("信息不存在");
                    break;
                }
                transfer(ActSelectGroup.class,classList,"classList");
                break;
            case R.id.btn_finish:
                // Success is reported to the caller only here, after the summary has been shown.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    /**
     * Sends the create request with the current form text, the given image id and the selected
     * school. The response is read as ClassDetail, and a result code of 0 switches the screen from
     * the form layout to the summary layout.
     */
    public void requestService(String imageId) {
        VolleyUtils.requestService(Request.Method.POST, SystemConst.createClassUrl(), URL.createClassParams(getStringByUI(etxtClassName), getStringByUI(etxtSignture),imageId,schoolId,schoolUuid),
                new LoadingDialogResultListenerImpl(this, "正在创建班级") {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        ClassDetail vo = GsonUtil.deser(response, ClassDetail.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                        } else if (vo.getResultCode() == 0) {
                            doToast("创建成功");
                            layoutCreate.setVisibility(View.GONE);
                            layoutInit.setVisibility(View.VISIBLE);

                            // Only the first returned class is kept; a missing or empty list still
                            // shows the summary, but classList and the summary fields are not
                            // updated.
                            if (vo.getList() != null && vo.getList().size() > 0){
                                classList = vo.getList().get(0);
                                if (classList != null){
                                    ImageLoader.getInstance().displayImage(classList.getPath(),ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
                                    txtClassName.setText(getUnNullString(classList.getClassName(),""));
                                    txtSignture.setText(getUnNullString(classList.getDeclaretion(), ""));
                                    txtClassNo.setText("班号："+getUnNullString(classList.getSchoolId(),"")
                                            +getUnNullString(classList.getClassId(),""));
                                }
                            }

                        } else {
                            doToast(vo.getResultMsg());
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                });
    }

    private void uploadImage(){
        UpLoadEntity entity = new UpLoadEntity();
        // Uploads the path that ImageUtil.getThumbImagePath derives from filePath rather than
        // filePath itself, tagged with type 1.
        entity.setFilePath(ImageUtil.getThumbImagePath(filePath,null));
        entity.setType("1");

        new UpLoadFileUtil(this, entity, "正在上传图片", new UpLoadFileUtil.UpLoadFileListener() {
            @Override
            public void onSuccessOne(int order, UpLoadResultVo result) {

            }

            @Override
            public void onSuccessAll(List<UpLoadResultVo> results) {
                // Only the first upload result is used, because a single entity was submitted; its
                // id becomes the image id of the create request.
                UpLoadResultVo vo = results.get(0);
                if (vo != null){
                    requestService(vo.getId());
                }else {
                    doToast("图片上传解析值失败");
                }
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
     * Stores the path from ImageUtil.getPicture in capturePath; the request-code-99 branch later
     * checks and crops whatever path capturePath holds at that point.
     */
    private void takeCapture(){
        capturePath = ImageUtil.getPicture(this);
    }

    private void fromLocal(){
        ImageUtil.fromLocal(this);
    }

    /**
     * 拍照和从相册中选择对话框
     */
    private void selectHeadImg() {
        // Builds a two-item action sheet: the first item starts a camera capture and the second a
        // gallery pick; dismissing the sheet changes nothing.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave all state unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode) {

                case 0:
                    School school = (School)data.getSerializableExtra("school");
                    if (school != null){
                        txtSchool.setText(school.getName());
                        txtSchool.setTextColor(getResources().getColor(R.color.black));
                        schoolId = school.getSchoolId();
                        schoolUuid = school.getId();
                    }
                    break;

                case 98:
                    String uri = data.getDataString();
                    if (uri.contains("file://")){
                        uri = uri.replace("file://", "");
                        filePath = uri;
                        transfer(ClipImage.class,filePath,"PATH",231);
                        return;
                    }
                    // Other URIs are resolved through the content resolver, reading the DATA
                    // column of the first row as the file path. If that column is absent, filePath
                    // keeps its earlier value, which is still sent to cropping when non-null. A
                    // cursor with no rows is only closed.
                    Uri uriLocal = data.getData();
                    if (uriLocal != null) {
                        Log.i("uri", uriLocal.toString());
                        ContentResolver cr = this.getContentResolver();
                        Cursor cursor = cr.query(uriLocal, null, null, null, null);// 根据URI从数据库中查询一条记录，然后把结果存入到游标中
                        if (cursor != null && cursor.moveToFirst()) {// 如果游标不为空的话
                            int columnIndex_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);// 返回文件路径
                            int columnIndex_mime_type = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);// 返回文件类型
                            if (columnIndex_data >= 0) {
                                filePath = cursor.getString(columnIndex_data);// 获取图片路径
                            }
                            if (columnIndex_mime_type >= 0) {
                                String mime = cursor.getString(columnIndex_mime_type);// 获取图文件类型
                            }
                            cursor.close();
                            if (filePath != null){
                                transfer(ClipImage.class,filePath,"PATH",231);
                            }
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;

                case 99:
                    // Corrects the image's orientation in place before cropping, and only when a
                    // file exists at capturePath, which then becomes filePath.
                    if (FileUtil.isExist(capturePath)){
                        filePath = capturePath;
                        ImageUtil.resetImageOrientation(filePath);
                        transfer(ClipImage.class,filePath,"PATH",231);
                    }
                    break;

                case 231:
                    // The crop result's path replaces filePath, so submit uploads the cropped
                    // image; it is also shown in the preview as a file URI.
                    String cropPath = data.getStringExtra("bitmap");
                    filePath = cropPath;
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(cropPath)).toString(), ivPhoto,ImageLoaderUtil.getOption(R.drawable.defalt_header));
                    break;

                default:
                    break;

            }
        }
    }

}
