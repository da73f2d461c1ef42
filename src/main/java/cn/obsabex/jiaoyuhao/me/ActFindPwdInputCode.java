/*
 * Lets a user recovering a password pick a channel, request a verification code over it and enter
 * that code before moving to ActResetPwd with the userId from the launching intent. The spinner is
 * filled from the "phone" and "email" intent extras, each wrapped in a Code whose value "1" or "2"
 * picks the branch in both button handlers. For phone, a successful send stores the server's
 * result message in phoneCode, and the bind button compares the typed code with it on the device.
 * For email, both sending and checking the code go to the server. A Chronometer drives a countdown
 * that keeps the send button disabled, and changing the spinner selection resets it.
 */
package cn.obsabex.jiaoyuhao.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obsabex.adapter.CodeAdapter;
import cn.obsabex.entity.Code;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

public class ActFindPwdInputCode extends ActBase {

    private ClearEditText etxtCode;
    private Spinner spAccount;
    private Button btnSendMsg;
    /**
     * Set only by a successful phone send, from the response's resultMsg; until then it stays
     * empty.
     */
    private String phoneCode = "";
    /**
     * Number of chronometer ticks the send button stays disabled; with the Chronometer's
     * one-second tick this is about two minutes.
     */
    private static final int COUNTMAX = 120;
    /**
     * Ticks left; doCountdown sets it to COUNTMAX and the tick listener counts it down.
     */
    private int countdownNum;
    private Chronometer timer;
    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.find_pwd_input_code;
    }

    /**
     * Assigned in initUI to the most recently initialised instance of this screen.
     */
    public static ActFindPwdInputCode INSTANCE = null;

    @Override
    protected void initUI() {
        super.initUI();
        INSTANCE = this;
        userId = getIntent().getStringExtra("userId");
        etxtCode = (ClearEditText) findViewById(R.id.etxt_code);
        TextView txtCodeHint = (TextView) findViewById(R.id.txt_code_hint);
        // A logged-in user sees the full name; otherwise only the first character is kept, so "张三"
        // is shown as "张****".
        String name = getUnNullString(getIntent().getStringExtra("realname"), "");
        if (name != null && name.length() > 0) {
            if (getLoginUser() != null) {
                txtCodeHint.setText(name + "，您好。");
            } else {
                txtCodeHint.setText(name.charAt(0) + "****，您好。");
            }
        }

        spAccount = (Spinner) findViewById(R.id.sp_account);
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching channel cancels any running countdown, so a code can be requested for
                // the newly chosen account.
                resetSendBtn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        List<Code> codeList = new ArrayList<Code>();
        String phone = getIntent().getStringExtra("phone");
        String email = getIntent().getStringExtra("email");
        // Each channel is added only when its extra is present, so the spinner can hold zero, one
        // or two entries; TextUtil masks the displayed text while the raw value is passed as the
        // third argument.
        if (phone != null) {
            codeList.add(new Code("1", TextUtil.getSafePhoneText(phone, 2, 4), phone));
        }
        if (email != null) {
            codeList.add(new Code("2", TextUtil.getSafeEmailText(email, 2), email));
        }
        CodeAdapter adapter = new CodeAdapter(this, codeList, 3);
        spAccount.setAdapter(adapter);
        Button btnBind = (Button) findViewById(R.id.btn_bind);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list getSelectedItem returns null, hence the check before any code
                // is read.
                Code code = (Code) spAccount.getSelectedItem();
                if (code == null) {
                    doToast("请选择找回密码方式");
                } else if (TextUtils.isEmpty(getStringByUI(etxtCode))) {
                    doToast("验证码不能为空");
                } else {
                    if ("1".equals(code.getValue())) {
                        // Empty input is already rejected above, so the empty default can never
                        // match before a phone send succeeds.
                        if (phoneCode == null) {
                            phoneCode = "";
                        }
                        if (phoneCode.equals(getStringByUI(etxtCode))) {
                            transfer(ActResetPwd.class, userId, "userId");
                        } else {
                            doToast("验证码错误");
                        }
                    }
                    // Email codes are checked remotely; validateEmailSendCode opens the reset
                    // screen only if the server accepts.
                    if ("2".equals(code.getValue())) {
                        validateEmailSendCode(2, code.getDescript1());
                    }
                }
            }
        });
        btnSendMsg = (Button) findViewById(R.id.btn_send_msg);
        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Code code = (Code) spAccount.getSelectedItem();
                if (code == null) {
                    doToast("请选择找回密码方式");
                } else {
                    // The phone channel goes to sendCode and the email channel to emailSendCode
                    // with type 2; each starts the countdown only on success.
                    if ("1".equals(code.getValue())) {
                        sendCode(code.getDescript1());
                    }
                    if ("2".equals(code.getValue())) {
                        emailSendCode(2, code.getDescript1());
                    }
                }
            }
        });

        timer = (Chronometer) findViewById(R.id.chronometer);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The count is shown first and then decremented, so the label runs from 120 down
                // to 1 and the next tick resets the button.
                if (countdownNum <= 0) {
                    resetSendBtn();
                } else {
                    btnSendMsg.setText(countdownNum + "秒");
                    countdownNum--;
                }
            }
        });
    }

    /**
     * Restores the label and the enabled state and stops the chronometer; called when the
     * countdown ends and when the spinner changes.
     */
    protected void resetSendBtn() {
        btnSendMsg.setText("获取验证码");
        btnSendMsg.setEnabled(true);
        timer.stop();
    }

    /**
     * Reached only from a successful send response, so a failed request leaves the button usable.
     */
    private void doCountdown() {
        countdownNum = COUNTMAX;
        btnSendMsg.setEnabled(false);
        btnSendMsg.setFocusable(false);
        timer.start();
    }

    /**
     * 发送验证码
     */
    private void sendCode(String phone) {
        // GET with parameters from URL.getSendCodeParams; a response that does not deserialize
        // shows the generic error, and a nonzero resultCode shows the server's message.
        VolleyUtils.requestService(Request.Method.GET, "http://www.app-server.example:81/captchamess/templatesms", URL.getSendCodeParams(phone),
                new LoadingDialogResultListenerImpl(this, "正在发送验证码") {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                        } else if (vo.getResultCode() == 0) {
                            // Stored before the countdown starts, so the bind button can compare
                            // the typed value at once.
                            phoneCode = vo.getResultMsg();
                            doCountdown();
                            doToast(R.string.send_code_to_mobile);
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

    /**
     * 邮箱发送验证码
     */
    private void emailSendCode(int type, final String email) {
        // POST to the find-password endpoint with userId in the query; success only starts the
        // countdown, and nothing is kept locally for comparison.
        VolleyUtils.requestService(Request.Method.POST,
                String.format("http://www.app-server.example:81/user/find/password?userId=%s&version=1.0.0", userId), URL.getSendEmailCodeParams(type, email),
                new LoadingDialogResultListenerImpl(this, "正在发送验证码") {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                        } else if (vo.getResultCode() == 0) {
                            doToast(R.string.send_code_to_email);
                            doCountdown();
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

    /**
     * 邮箱验证验证码
     */
    private void validateEmailSendCode(int type, final String email) {
        // Sends the type, the email and the typed code together; resultCode 0 means the server
        // accepted the code.
        VolleyUtils.requestService(Request.Method.POST,
                String.format("http://www.app-server.example:81/user/find/password?userId=%s&version=1.0.0", userId), URL.getValidateEmailCodeParams(type, email, getStringByUI(etxtCode)),
                new LoadingDialogResultListenerImpl(this, "正在提交数据") {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                        } else if (vo.getResultCode() == 0) {
                            // The userId is read again from the intent here, which gives the same
                            // value the userId field was set from in initUI.
                            transfer(ActResetPwd.class, getIntent().getStringExtra("userId"), "userId");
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
}
