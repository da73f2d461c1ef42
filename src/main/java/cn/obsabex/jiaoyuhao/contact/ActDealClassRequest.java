/*
 * Shows the class described by the PushClassMsg passed in the launching intent's msg extra and
 * lets the user accept or refuse. Both buttons send the same join request, built from the
 * message's fields and differing only in the status value. The current user's nickname is
 * URL-encoded into the query string. A successful response returns RESULT_OK and closes the
 * screen, while tapping the class summary opens that class's details by its uuid.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActDealClassRequest extends ActBase implements View.OnClickListener {

    private ImageView ivPhoto;
    private TextView txtClassName, txtClassNo;
    /**
     * Read once from the intent in initUI; when it is null the header stays empty, the summary is
     * not clickable, and both buttons only show a toast.
     */
    private PushClassMsg msg;
    private LinearLayout layoutClass;

    @Override
    protected int getLayoutId() {
        return R.layout.cf_deal_class_request;
    }

    @Override
    protected void initUI() {
        super.initUI();
        msg = (PushClassMsg) getIntent().getSerializableExtra("msg");
        Button btnAccept = (Button) findViewById(R.id.btn_accept);
        Button btnRefuse = (Button) findViewById(R.id.btn_refuse);
        btnAccept.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        txtClassNo = (TextView) findViewById(R.id.txt_class_no);
        txtClassName = (TextView) findViewById(R.id.txt_class_name);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        layoutClass = (LinearLayout) findViewById(R.id.layout_class);
        if (msg != null) {
            // The shown class number joins the school id and the class id, e.g. 3 and 12 give 312.
            txtClassNo.setText("班号：" + getUnNullString(msg.getSchoolId(), "")
                    + getUnNullString(msg.getClassId(), ""));
            txtClassName.setText(getUnNullString(msg.getClassName(), ""));
            ImageLoader.getInstance().displayImage(msg.getPath(), ivPhoto, ImageLoaderUtil.getOption(R.drawable.defalt_header_group));

            layoutClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transfer(ActClassData.class, msg.getClassUuid(), "classUuid");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                // Status 1 accepts and 2 refuses; the value is passed unchanged as the join
                // status.
                joinClass(1);
                break;
            case R.id.btn_refuse:
                joinClass(2);
                break;
        }
    }


    private void joinClass(int joinStatus) {
        if (msg == null) {
            doToast("信息不存在");
        } else {

            String userNickName = null;
            if (getLoginUser() != null){
                userNickName = getLoginUser().getNickName();
            }

            try {
                // The nickname goes into the URL, so it is encoded as UTF-8 to keep spaces and
                // non-ASCII characters valid in the query. Every Java platform must support UTF-8,
                // so the catch below is not expected to run.
                VolleyUtils.requestService(Request.Method.POST, SystemConst.getJoinClassUrl() + "&userName=" + URLEncoder.encode(getUnNullString(userNickName, ""), "UTF-8"), URL.getJoinClassParams(msg.getClassUuid(), msg.getSchoolId(), msg.getSchoolName(), msg.getClassId(), msg.getClassName(), msg.getFromId(), msg.getPath(), msg.getMsgType(), joinStatus,msg.getHistoryUuid()),
                        new LoadingDialogResultListenerImpl(mActivity, "正在发送请求") {

                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);

                                // The reply is read as a plain ResultVo because only its result
                                // code and message are used.
                                ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                                if (vo == null) {
                                    doToast(R.string.msg_wso_error);
                                } else if (vo.getResultCode() == 0) {
                                    // Success sets RESULT_OK and closes the screen; any other code
                                    // shows the server message and leaves the screen open for
                                    // another try.
                                    doToast("处理成功");
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    doToast(vo.getResultMsg());
                                }

                            }

                            @Override
                            public void onError() {
                                super.onError();
                            }

                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

}
