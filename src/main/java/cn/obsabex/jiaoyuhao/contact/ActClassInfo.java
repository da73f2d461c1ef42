/*
 * Shows the details of one class, whose uuid arrives in the "classUuid" intent extra, and lets the
 * user open its member list, open its QR code screen or ask to join it. initUI binds the views and
 * then fires the details request. On success the first returned record is stored in classList, and
 * the header fields and a row of member thumbnails are filled from it. Every click handler checks
 * classList first, because it stays null until a load succeeds. The join request builds its
 * parameters from that stored record and from the intent uuid.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.ClassImage;
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActClassInfo extends ActBase implements View.OnClickListener {
    private TextView txtClassName;// 班级名称
    private TextView txtClassNo;// 班级号
    private TextView txtSchool;// 学校
    private TextView txtSignture;// 签名
    private TextView txtGraduationTime;// 毕业时间
    private TextView txtPersonCount;// 人数
    private ImageView ivPhoto2;// 头像
    private LinearLayout layoutPhoto;// 图像
    /**
     * Assigned only when a load returns a non-null first entry; null before that, and the handlers
     * then show "信息不存在".
     */
    private ClassList classList;// 班级信息
    /**
     * Comes straight from the intent and may be null if the extra was not given; it is used by the
     * details request, the join request and the QR screen.
     */
    private String classUuid;// 班级的uuid
    /**
     * Passed through unchanged as one of the join request parameters.
     */
    private final static int ADD_CLASS_ACTIVE = 5101;
    private Button btnJoin;
    private LinearLayout layoutAll;

    @Override
    protected int getLayoutId() {
        return R.layout.cf_class_info;
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Must be read before requestService at the end of this method, because the request
        // parameters include it.
        classUuid = getIntent().getStringExtra("classUuid");
        ivPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
        txtPersonCount = (TextView) findViewById(R.id.txt_person_count);
        txtGraduationTime = (TextView) findViewById(R.id.txt_graduation_time);
        txtSchool = (TextView) findViewById(R.id.txt_school);
        txtSignture = (TextView) findViewById(R.id.txt_signture);
        txtClassName = (TextView) findViewById(R.id.txt_class_name);
        txtClassNo = (TextView) findViewById(R.id.txt_class_no);
        layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
        layoutPhoto.setOnClickListener(this);
        btnJoin = (Button) findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_qcode)).setOnClickListener(this);
        layoutAll = (LinearLayout) findViewById(R.id.layout_look_all);
        layoutAll.setOnClickListener(this);
        // Called last so every view field is bound before the success callback writes to it.
        requestService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_look_all:
                if (classList == null) {
                    doToast("信息不存在");
                    break;
                }
                Intent mIntent = new Intent(ActClassInfo.this, ActPersonList.class);
                // Uses the uuid from the loaded record, not the intent extra; it becomes an empty
                // string if the record has none.
                mIntent.putExtra("classUuid", getUnNullString(classList.getClassUuid(), ""));
                mIntent.putExtra("role", 0);
                startActivity(mIntent);
                break;
            case R.id.layout_photo:// 转到成员页面
                // Reuses the member-list branch by simulating a click, so the thumbnail row gets
                // the same null check and target.
                layoutAll.performClick();
                break;
            case R.id.layout_qcode:
                // Needs both a loaded record and a non-empty intent uuid, since both feed the
                // extras below.
                if (classList == null || TextUtils.isEmpty(classUuid)) {
                    doToast("信息不存在");
                    break;
                }
                Intent intent = new Intent(ActClassInfo.this, ActORCode.class);
                intent.putExtra("name", getUnNullString(classList.getClassName(), ""));
                intent.putExtra("url", getUnNullString(classList.getPath(), ""));
                intent.putExtra("classUuid", getUnNullString(classUuid, ""));
                // The class number joins schoolId and classId with no separator, exactly as the
                // header "班号" text does; for example "12" and "03" give "1203".
                intent.putExtra("classNo",
                        getUnNullString(classList.getSchoolId(), "") + getUnNullString(classList.getClassId(), ""));
                startActivity(intent);
                break;
            case R.id.btn_join:
                if (classList == null) {
                    doToast("信息不存在");
                    break;
                }
                joinClassRequest();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK triggers a reload; every other result is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    requestService();
                }
                break;
            default:
                break;
        }
    }

    private void requestService() {

        VolleyUtils.requestService(Request.Method.GET, SystemConst.getClassInfoUrl(),
                URL.getClassInfoParams(getLoginUserId(), classUuid),
                new LoadingDialogResultListenerImpl(mActivity, "正在加载数据") {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ClassDetail vo = GsonUtil.deser(response, ClassDetail.class);
                        // A null result means the response could not be parsed, so the generic
                        // error message is shown.
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                            return;
                        } else if (vo.getResultCode() == 0) {
                            // A missing or empty list returns without a message, which leaves
                            // classList and the views as they were.
                            if (vo.getList() == null || !(vo.getList().size() > 0)) {
                                return;
                            }
                            // Only the first entry is used; any further entries are ignored.
                            ClassList cl = vo.getList().get(0);
                            if (cl == null) {
                                return;
                            } else {
                                classList = cl;
                            }
                            ImageLoader.getInstance().displayImage(cl.getPath(), ivPhoto2,
                                    ImageLoaderUtil.getOption(R.drawable.defalt_header_group));
                            txtClassName.setText(getUnNullString(cl.getClassName(), ""));
                            txtClassNo
                                    .setText("班号：" + getUnNullString(cl.getSchoolId(), "") + getUnNullString(cl.getClassId(), ""));
                            txtGraduationTime.setText(
                                    DateUtil.getCommonFormatDate(getUnNullString(cl.getGraduationTime(), ""), "yyyy年MM月dd日"));
                            txtSignture.setText(getUnNullString(cl.getDeclaretion(), ""));
                            txtSchool.setText(getUnNullString(cl.getSchoolName(), ""));
                            txtPersonCount.setText(cl.getCount() + "人");
                            // Old thumbnails are cleared first, so a reload does not append a
                            // second set after the first.
                            layoutPhoto.removeAllViews();
                            // Inflates one class_user view per image and loads that image into it,
                            // with defalt_header as the placeholder.
                            for (ClassImage image : classList.getImageList()) {
                                View view = getLayoutInflater().inflate(R.layout.class_user, null);
                                ImageView iv = (ImageView) view.findViewById(R.id.iv_person);
                                ImageLoader.getInstance().displayImage(image.getPath(), iv,
                                        ImageLoaderUtil.getOption(R.drawable.defalt_header));
                                layoutPhoto.addView(view);
                            }// end for
                            return;

                        } else {
                            // Any nonzero result code shows the server's own message.
                            doToast(vo.getResultMsg());
                            return;
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();

                    }
                });
    }

    /**
     * The caller must make sure classList is loaded, as onClick does, because every class field
     * comes from it. The user's real name is URL-encoded as UTF-8 and appended as a userName query
     * parameter. The other fields go through URL.getJoinClassRequestParams.
     */
    public void joinClassRequest() {
        try {
            VolleyUtils.requestService(Request.Method.POST,
                    SystemConst.getJoinClassRequestUrl() + "&userName=" + URLEncoder.encode(getLoginUser().getRealName(), "UTF-8"),
                    URL.getJoinClassRequestParams(classList.getClassName(), classList.getClassId(), getLoginUserId(),
                            classList.getSchoolName(), classList.getSchoolId(), classUuid, ADD_CLASS_ACTIVE,
                            classList.getPath()),
                    new LoadingDialogResultListenerImpl(this, "正在加入班级") {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Parsed as a plain ResultVo, because only the result code and the
                            // message are read here.
                            ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                            if (vo == null) {
                                doToast(R.string.msg_wso_error);
                                return;
                            } else if (vo.getResultCode() == 0) {
                                doToast("班级申请已发送，请等待处理");
                                return;
                            } else {
                                doToast(vo.getResultMsg());
                                return;
                            }
                        }

                        @Override
                        public void onError() {
                            super.onError();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, no request would be sent.
            e.printStackTrace();
        }
    }

    /**
     * Fixes ResultVo's type argument to ClassList, so that GsonUtil.deser can build ClassList
     * entries for getList.
     */
    class ClassDetail extends ResultVo<ClassList> {

        private static final long serialVersionUID = 1L;
    }

}
