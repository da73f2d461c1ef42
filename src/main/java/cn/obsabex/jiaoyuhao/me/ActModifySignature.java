/*
 * Lets the signed-in user change their signature, following the same flow as the nickname screen.
 * The field is pre-filled from the login user, and save sends the old and new signatures to the
 * my-center URL. A result code of 0 updates and persists the local user, then closes the screen.
 */
package cn.obsabex.jiaoyuhao.me;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

/**
 * 修改签名的Activity
 *
 */
public class ActModifySignature extends ActBase implements View.OnClickListener {
    private TextView txtBack;
    private Button btnSave;
    private EditText etxtSignature;

    @Override
    protected int getLayoutId() {
        return R.layout.modify_signature;
    }

    @Override
    protected void initUI() {
        super.initUI();
        txtBack = (TextView) findViewById(R.id.txt_back);
        btnSave = (Button) findViewById(R.id.btn_save);
        etxtSignature = (EditText) findViewById(R.id.txt_function);
        txtBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        etxtSignature.setText(getLoginUser().getSignature());
        // Moves the cursor to the end of the pre-filled signature.
        etxtSignature.setSelection(etxtSignature.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                this.finish();
                break;
            case R.id.btn_save:
                btnClick();
                break;
        }
    }

    public void btnClick() {
        // The trimmed text is sent without an emptiness check, so clearing the field submits an
        // empty signature. It is held as final so the callback stores what was sent.
        final String signature = etxtSignature.getText().toString().trim();

        // The previous signature is read before any update, because setSignature only runs after a
        // successful reply.
        VolleyUtils.requestService(Request.Method.POST, SystemConst.getMyCenterUrl(), URL.getMyCenterSignatureParams(6, getLoginUser().getSignature(), signature), new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                System.out.println(response);
                ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
                if (result == null) {
                    doToast(R.string.msg_wso_error);
                } else if (result.getResultCode() == 0) {
                    getLoginUser().setSignature(signature);
                    SystemEnv.saveUser(getLoginUser());
                    finish();
                } else {
                    // On a non-zero code the local user keeps its old signature, and the screen
                    // stays open for another try.
                    doToast(result.getResultMsg());
                }
            }

            @Override
            public void onError() {
                super.onError();
            }
        });
    }

}
