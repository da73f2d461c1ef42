/*
 * Password-change screen. onClick checks the three fields in a fixed order and stops at the first
 * failure with a toast. Only when every check passes does it call btnClick, which posts the old
 * and new passwords to the modify-password URL. The reply decides the outcome: code 0 closes the
 * screen, code 14 is handled as a wrong old password and clears the form, and any other code shows
 * the server's message.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

public class ActModifyPwd extends ActBase implements View.OnClickListener {
    private TextView txtBack;
    private Button btnSave;
    private EditText etxtOldPwd, etxtNewPwd, etxtConfirmPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.modify_pwd;
    }

    @Override
    protected void initUI() {
        super.initUI();
        txtBack = (TextView) findViewById(R.id.txt_back);
        btnSave = (Button) findViewById(R.id.btn_save);
        etxtOldPwd = (EditText) findViewById(R.id.etxt_old_pwd_function);
        etxtNewPwd = (EditText) findViewById(R.id.etxt_new_pwd_function);
        etxtConfirmPwd = (EditText) findViewById(R.id.etxt_confire_pwd_function);

        txtBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                this.finish();
                break;
            case R.id.btn_save:
                // The checks run old, new, confirm, then match, so if all three fields are empty
                // only the old-password toast appears.
                if (TextUtils.isEmpty(getStringByUI(etxtOldPwd))) {
                    doToast("旧密码不能为空");
                } else if (TextUtils.isEmpty(getStringByUI(etxtNewPwd))) {
                    doToast("新密码不能为空");
                } else if (TextUtils.isEmpty(getStringByUI(etxtConfirmPwd))) {
                    doToast("确认密码不能为空");
                } else if (!getStringByUI(etxtNewPwd).equals(getStringByUI(etxtConfirmPwd))) {
                    doToast("新密码和确认密码不一致");
                } else {
                    // The confirm value is passed as the new password; the check just above
                    // guarantees it equals the new-password field.
                    btnClick(getStringByUI(etxtOldPwd), getStringByUI(etxtConfirmPwd));
                }
                break;
        }
    }

    public void btnClick(String oldPassword, String newPassword) {
        VolleyUtils.requestService(Request.Method.POST, SystemConst.getModifyPwdUrl(), URL.getModifyPwdParams(oldPassword, newPassword), new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                System.out.println(response);
                ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
                if (result == null) {
                    doToast(R.string.msg_wso_error);
                } else if (result.getResultCode() == 0) {
                    doToast("密码修改成功！");
                    finish();
                } else if (result.getResultCode() == 14) {
                    doToast("旧密码输入错误,请重新输入!");
                    // All three fields are cleared, not only the old password, so the user must
                    // fill in the whole form again.
                    etxtOldPwd.setText("");
                    etxtNewPwd.setText("");
                    etxtConfirmPwd.setText("");
                } else {
                    // For any code other than 0 or 14, the fields keep their contents and the
                    // screen stays open.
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
