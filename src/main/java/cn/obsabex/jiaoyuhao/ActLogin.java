/*
 * Handles sign-in by two routes. A password login posts the typed credentials to the server. A QQ
 * login first asks ShareSDK for the authorised QQ account and then posts its id, token, name and
 * gender. Both server replies go through doLogin, which on success saves the user and token, binds
 * the push alias and logs into the chat service before opening ActMains. When started with
 * isFromStart, the screen replays the saved login type automatically. The back key only quits
 * after a second press within two seconds.
 */
package cn.obsabex.jiaoyuhao;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.me.ActFindPwd;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ProgressUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.ClearEditText;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.android.volley.Request;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class ActLogin extends ActBase implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    private ClearEditText etxtUsername;
    private ClearEditText etxtPwd;
    private TextView      txtFindPwd;
    private TextView      txtRegist;

    /**
     * Read from the launching intent; only when true does initUI try to replay the previous login.
     */
    private boolean isFromStart= false;

    //退出应用
    private boolean isExit = false;

    /**
     * Receives the delayed message that exit() posts 2000 ms after the first back press, and
     * clears isExit so the next press starts over.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void initUI() {
        super.initUI();

        // Started here before any QQ click can reach ShareSDK, and stopped again in onDestroy.
        ShareSDK.initSDK(this);

        txtRegist = (TextView) findViewById(R.id.txt_regist);
        txtRegist.setOnClickListener(this);
        txtFindPwd = (TextView) findViewById(R.id.txt_re_pwd);
        txtFindPwd.setOnClickListener(this);

        ImageButton iBtnLoginQQ = (ImageButton) findViewById(R.id.ibtn_login_qq);
        iBtnLoginQQ.setOnClickListener(this);

        etxtUsername = (ClearEditText) findViewById(R.id.etxt_username);
        etxtPwd = (ClearEditText) findViewById(R.id.etxt_pwd);


        // Saved values prefill the fields; null and empty saved values leave the field as laid
        // out.
        if(SystemEnv.getRememberUserName()!=null&&!"".equals(SystemEnv.getRememberUserName())){
            etxtUsername.setText(SystemEnv.getRememberUserName());
        }

        if(SystemEnv.getRememberUserPassword() != null && !"".equals(SystemEnv.getRememberUserPassword())){
            etxtPwd.setText(SystemEnv.getRememberUserPassword());
        }

        isFromStart = getIntent().getBooleanExtra("isFromStart", false);

        if(isFromStart){

            // Auto-login needs a saved user with a non-empty id plus a login type. Type "1"
            // replays the password login with the remembered name and password, and "2" fakes a
            // tap on the QQ button. Any other type leaves the screen idle.
            if(SystemEnv.getUser() != null && !TextUtils.isEmpty(SystemEnv.getUser().getId()) && !TextUtils.isEmpty(SystemEnv.getLoginType())){
                if("1".equals(SystemEnv.getLoginType())){
                    login(SystemEnv.getRememberUserName(), SystemEnv.getRememberUserPassword());
                }else if("2".equals(SystemEnv.getLoginType())){
                    iBtnLoginQQ.performClick();
                }
            }
        }
    }


    /**
     * Trims both fields and checks the user name first, so only the first missing value is
     * reported.
     */
    public void btnClick(View view) {

        String userName = this.getStringByUI(etxtUsername).trim();

        if(TextUtils.isEmpty(userName)){
            doToast("用户名不能为空!");
            return ;
        }

        String passWord = this.getStringByUI(etxtPwd).trim();

        if(TextUtils.isEmpty(passWord)){
            doToast("密码不能为空!");
            return ;
        }

        login(userName,passWord);

    }

    /**
     * Shows a non-cancelable progress dialog that stays up until doLogin, logPushAndEM's callbacks
     * or onError hide it.
     */
    private void login(String userName,String passWord){

        ProgressUtil.show(this,"正在登录，请稍候...",false);

        VolleyUtils.requestService(Request.Method.POST, "http://www.school-app.example:81/login", URL.getLoginParams(userName, passWord, "平板", SystemEnv.getSystemVersion(), SystemEnv.getUniqueCode()),
                new ResultListenerImpl(this) {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The login type is recorded before the body is parsed, so it is stored
                        // even when the reply reports a failure.
                        SystemEnv.setLoginType("1");
                        doLogin(response);
                    }

                    @Override
                    public void onServerError() {
                        super.onServerError();
                    }

                    @Override
                    public void onIOError() {
                        super.onIOError();
                    }

                    @Override
                    public void onTimeOutError() {
                        super.onTimeOutError();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ProgressUtil.hide();
                    }
                });

    }

    /**
     * Result code 0 is a normal login and 4 means the account must complete its details. Any other
     * code shows the server's message. A body that fails to parse shows a generic error.
     */
    protected void doLogin(String response) {

        LoginResultVo vo = GsonUtil.deser(response, LoginResultVo.class);

        if (vo == null) {
            doToast(R.string.msg_wso_error);
            ProgressUtil.hide();

        } else if (vo.getResultCode() == 0) {

            // A null or empty user list is reported as a missing user, the same as a null first
            // entry.
            if(vo.getList()!=null && vo.getList().size()>0){
                User user = vo.getList().get(0);
                if(user!=null){

                    App.getInstance().login(user);

                    SystemEnv.setToken(user.getToken());
                    SystemEnv.saveUser(user);
                    // Stores the raw text of the fields rather than the trimmed values sent by
                    // login. After a QQ login the fields hold whatever was typed or prefilled.
                    SystemEnv.rememberUserNameAndPassword(this.getStringByUI(etxtUsername), this.getStringByUI(etxtPwd));

                    // The progress dialog is still showing here; the chat login callbacks hide it.
                    logPushAndEM();

                }else{

                    ProgressUtil.hide();
                    doToast("用户不存在");
                }

            }else{
                ProgressUtil.hide();
                doToast("用户不存在");
            }

        }else if(vo.getResultCode() == 4){

            // For code 4, the user is handed to App without saving the token or user, and the
            // info-completion screen opens. If the list is empty, only the dialog is hidden.
            ProgressUtil.hide();

            if(vo.getList()!=null && vo.getList().size()>0){
                User user = vo.getList().get(0);
                App.getInstance().login(user);
                transfer(ActCompleteInfo.class);
            }

        } else {
            ProgressUtil.hide();
            doToast(vo.getResultMsg());
        }
    }

    protected void logPushAndEM() {

        // The alias is the user id with hyphens stripped, e.g. "ab-12-cd" becomes "ab12cd".
        String id = getLoginUserId().replace("-","");

        // The bind request goes to the server only when the push SDK accepts the alias. Its reply
        // goes to the default listener.
        if (PushManager.getInstance().bindAlias(this, id)) {

            Log.d("PushManager","别名："+id);

            VolleyUtils.requestService(Request.Method.GET, "http://www.school-app.example:81/push/getui/bind", URL.getPushBindParams(getLoginUserId(),  SystemEnv.getCID(), id, "1"),
                    new ResultListenerImpl(this));
        }

        // The chat login uses the hyphen-free id as the account and the full id as the password.
        // Success and error both open ActMains and finish, so a chat failure never blocks entry.
        EMChatManager.getInstance().login(id, getLoginUserId(), new EMCallBack() {

            @Override
            public void onSuccess() {

                ProgressUtil.hide();

                App.getInstance().setUserName(getLoginIMUserId());
                App.getInstance().setPassword(getLoginUserId());

                // The activity switch is posted to the UI thread because it must not run from the
                // chat SDK's callback thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("EMLogin","环信登录成功");
                        transfer(ActMains.class);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {

                ProgressUtil.hide();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("EMLogin","环信登录失败");
                        transfer(ActMains.class);
                        finish();
                    }
                });
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txt_regist:

                this.transfer(ActRegist.class);
                break;

            case R.id.txt_re_pwd:

                this.transfer(ActFindPwd.class);
                break;

            case R.id.ibtn_login_qq:

                // The dialog shown here is hidden in handleMessage whatever the outcome.
                ProgressUtil.show(this,"正在加载中...",false);

                Platform pQQ = ShareSDK.getPlatform(this, "QQ");

                pQQ.setPlatformActionListener(this);
                // Passing null asks for the authorised account's own details. The answer arrives
                // through onComplete, onError or onCancel.
                pQQ.showUser(null);

                break;

            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super is skipped for the back key, so the default behaviour does not close the screen;
        // exit() decides instead.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets isExit, shows a hint and schedules the reset. A second press before the
     * reset calls SystemEnv.systemOut.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            UIUtil.doToast("再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            SystemEnv.systemOut();
        }
    }

    /**
     * Each ShareSDK callback packs the platform and action into a Message, with arg1 set to 1, 2
     * or 3 for complete, error or cancel. UIHandler then delivers it to handleMessage. The res map
     * is unused; the profile is read later from plat.getDb().
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {

        t.printStackTrace();

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onCancel(Platform plat, int action) {

        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public boolean handleMessage(Message msg) {

        Platform plat = (Platform) msg.obj;

        // Hides the dialog first so that every outcome clears it.
        ProgressUtil.hide();

        switch (msg.arg1) {

            case 1: {

                ProgressUtil.hide();


                // Without stored account data there is nothing to send, so the QQ login stops
                // here.
                if(plat.getDb() ==null){
                    doToast("获取信息失败");
                    return false;
                }

                String gender = "";

                // Only "m" maps to "M"; any other value, including null, becomes "F".
                if("m".equals(plat.getDb().getUserGender())){
                    gender = "M";
                }else{
                    gender = "F";
                }

                qqLogin(plat.getDb().getUserId(),plat.getDb().getToken(),plat.getDb().getUserName(),gender);

            }

            break;
            case 2: {

                doToast("授权失败");
                if (plat != null) {
                    // Clearing the stored account after a failure makes the next tap authorise
                    // again.
                    plat.removeAccount();
                }
            }
            break;
            case 3: {
                doToast("授权取消");
            }
            break;
        }

        // Returns false in every branch.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * Posts the QQ identity with the device details, records login type "2" on success, and reuses
     * doLogin so both routes share the same reply handling.
     */
    private void qqLogin(String openId,String token,String nickName,String gender){

        ProgressUtil.show(this,"正在登录，请稍候...",false);

        VolleyUtils.requestService(Request.Method.POST, "http://www.school-app.example:81/login/qq", URL.getQQLoginParams(openId, token,
                        nickName, gender, "平板", SystemEnv.getSystemVersion(), SystemEnv.getUniqueCode()),
                new ResultListenerImpl(mActivity) {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        SystemEnv.setLoginType("2");
                        doLogin(response);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ProgressUtil.hide();
                    }

                });

    }


    /**
     * Fixes ResultVo's type parameter to User, so GsonUtil.deser has a concrete class whose list
     * holds User entries.
     */
    class LoginResultVo extends ResultVo<User>{
        private static final long serialVersionUID = 1L;
    }
}
