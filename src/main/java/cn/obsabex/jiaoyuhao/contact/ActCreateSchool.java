/*
 * Collects a school name and address, checks that both are non-empty when the title bar's right
 * button is pressed, and posts them to the create-school service. On success the first returned
 * School is handed back to the caller as the serializable extra school with RESULT_OK, and the
 * screen closes.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.School;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

public class ActCreateSchool extends ActBase {

    private ClearEditText etxtName,etxtAddress;

    /**
     * Concrete subclass so the response deserializes by class into School items.
     */
    class SchoolResult extends ResultVo<School>{

        private static final long serialVersionUID = 1L;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_school;
    }

    @Override
    protected void initUI() {
        super.initUI();

        etxtName = (ClearEditText)findViewById(R.id.etxt_name);
        etxtAddress = (ClearEditText)findViewById(R.id.etxt_address);

        mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(getStringByUI(etxtName))){
                    doToast("学校名称不能为空");
                    return;
                }

                if (TextUtils.isEmpty(getStringByUI(etxtAddress))){
                    doToast("学校地址不能为空");
                    return;
                }

                requestService();

            }
        });

    }

    public void requestService() {
        VolleyUtils.requestService(Request.Method.POST, SystemConst.getCreteSchoolUrl(), URL.createSchoolParams(getStringByUI(etxtName),getStringByUI(etxtAddress)), new LoadingDialogResultListenerImpl(mActivity,"正在创建学校") {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                SchoolResult vo = GsonUtil.deser(response, SchoolResult.class);
                // A result code of 0 always finishes the screen, but only a non-empty list sets
                // RESULT_OK. An empty list closes the screen with a failure toast and no result
                // data.
                if (vo == null) {
                    doToast(R.string.msg_wso_error);
                } else if (vo.getResultCode() == 0) {
                    if (vo.getList() != null && vo.getList().size() > 0){
                        doToast("创建成功");
                        Intent intent = new Intent();
                        intent.putExtra("school",vo.getList().get(0));
                        setResult(RESULT_OK,intent);
                    }else {
                        doToast("创建失败");
                    }
                    finish();
                } else {
                    // Any other result code keeps the screen open with the server's message, so
                    // the form can be submitted again.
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
