/*
 * Lets the signed-in user change their nickname. initUI pre-fills the field from getLoginUser(),
 * and the save button calls btnClick, which sends the old and new nicknames to the my-center URL
 * through VolleyUtils. Only a reply with result code 0 writes the new nickname into the login
 * user, saves it with SystemEnv.saveUser and closes the screen. Any other code leaves local state
 * unchanged and shows the server's message.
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
import cn.obsabex.jiaoyuhao.SystemEnv;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

/**
 * 修改昵称的Activity
 *
 */
public class ActModifyNickName extends ActBase implements View.OnClickListener {
    private TextView txtBack;
    private Button btnSave;
    private EditText etxtNickName;

    @Override
    protected int getLayoutId() {
        return R.layout.modify_nickname;
    }

    @Override
    protected void initUI() {
        super.initUI();
        txtBack = (TextView) findViewById(R.id.txt_back);
        btnSave = (Button) findViewById(R.id.btn_save);
        etxtNickName = (EditText) findViewById(R.id.txt_function);
        txtBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        etxtNickName.setText(getLoginUser().getNickName());
        // Puts the cursor after the pre-filled nickname, so typing continues from its last
        // character.
        etxtNickName.setSelection(etxtNickName.getText().length());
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
        // Held as final so the success callback stores exactly the value that was sent, even if
        // the field changes while the request is in flight.
        final String nickName = etxtNickName.getText().toString().trim();
        // Whitespace-only input such as "   " trims to empty, so it is rejected here and no
        // request is sent.
        if (TextUtils.isEmpty(getStringByUI(etxtNickName).trim())) {
            doToast("新昵称不能为空!");
        } else {
            // The old nickname still holds its value from before the edit, because setNickName
            // only runs after a successful reply.
            VolleyUtils.requestService(Request.Method.POST, SystemConst.getMyCenterUrl(), URL.getMyCenterNickNameParams(4, getLoginUser().getNickName(), nickName), new LoadingDialogResultListenerImpl(this, "正在保存，请稍候...") {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    System.out.println(response);
                    ResultVo<?> result = GsonUtil.deser(response, ResultVo.class);
                    if (result == null) {
                        doToast(R.string.msg_wso_error);
                    } else if (result.getResultCode() == 0) {
                        getLoginUser().setNickName(nickName);
                        SystemEnv.saveUser(getLoginUser());
                        finish();
                    } else {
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

}
