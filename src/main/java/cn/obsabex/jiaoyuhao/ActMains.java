/*
 * Hosts the app's four main tabs and ties this screen's lifecycle to the chat SDK, the push alias,
 * background services and a version check. initUI wires the tab buttons and fragments and starts
 * the location-upload service. It then registers a chat connection listener and fires two GET
 * requests: one replaces the locally stored contact groups, the other may offer an update
 * download. onClick swaps the visible fragment by index and keeps currentTabIndex in step with the
 * selected button. A connection conflict, reported by the listener or by a "conflict" intent
 * extra, runs showConflictDialog, which logs the user out and sends them to the login screen.
 */
package cn.obsabex.jiaoyuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.entity.VersionInfo;
import cn.obsabex.jiaoyuhao.contact.ContactFragment;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.jiaoyuhao.find.FindFragment;
import cn.obsabex.jiaoyuhao.find.UpLoadLocationServce;
import cn.obsabex.jiaoyuhao.main.MainFragment;
import cn.obsabex.jiaoyuhao.me.MeFragment;
import cn.obsabex.jiaoyuhao.updateversion.DownloadService;
import cn.obsabex.jiaoyuhao.updateversion.ICallbackResult;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.UIUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.util.EMLog;
import com.igexin.sdk.PushManager;

import java.util.List;

public class ActMains extends ActBase implements View.OnClickListener, EMEventListener {
    private Button btnMain, btnContact, btnFind, btnMe;
    /**
     * mTabs and fragments are parallel arrays in the order main, contact, find, me, and onClick
     * uses one index into both.
     */
    private Button[] mTabs;
    private MainFragment mainFragment;
    private ContactFragment contactFragment;
    private FindFragment findFragment;
    private MeFragment meFragment;
    private BaseFragment[] fragments;
    private FragmentManager fm;
    private BaseFragment mContent;
    /**
     * Set in onResume so finishMains can close this screen from elsewhere; it holds the last
     * resumed instance and is not cleared in this class.
     */
    private static Activity actMains;
    /**
     * index is the tab just clicked; currentTabIndex is the tab shown before the click and takes
     * index's value at the end of onClick.
     */
    private int index;
    private int currentTabIndex = 0;

    @Override
    protected void onResume() {
        super.onResume();
        actMains = this;
        // While a conflict dialog has been shown, the chat manager is not told the activity
        // resumed, though the event listener below is still registered.
        if (!isConflict) {
            EMChatManager.getInstance().activityResumed();
        }
        // Registered on each resume and removed in onStop, so onEvent only runs between those two
        // callbacks.
        EMChatManager.getInstance().registerEventListener(this);

        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        // Pushes this activity onto the helper's activity stack; onStop pops it, so the two calls
        // must stay paired.
        sdkHelper.pushActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    /**
     * Becomes true only after the conflict dialog is actually shown, and is saved with the
     * instance state.
     */
    public boolean isConflict = false;
    /**
     * Guards against a second dialog when both an intent and the connection listener report the
     * same conflict.
     */
    private boolean isConflictDialogShow;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isConflict", isConflict);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity can carry the conflict flag; the dialog is
        // shown at most once per instance.
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        }
        String notify = intent.getStringExtra("notify");
        // notify equal to "main" jumps to the first tab by simulating its click, which runs the
        // full tab switch in onClick.
        if (!TextUtils.isEmpty(notify) && "main".equals(notify)) {
            btnMain.performClick();
        }
    }

    /**
     * On confirm, starts DownloadService and also binds to it; once bound, it registers an empty
     * result callback and calls start on the binder to begin the download. Because the service is
     * also started, unbinding in onDestroy does not by itself stop it.
     */
    private void updateVersion() {
        DialogUtil.showIosDialog(this, "版本更新", "发现新版本，请及时更新", "确定", "取消", false, true,
                new DialogUtil.DialogSelectListener() {
                    @Override
                    public void yes(String editTextContent) {
                        final ICallbackResult callback = new ICallbackResult() {

                            @Override
                            public void OnBackResult(Object result) {
                            }
                        };

                        // Kept in a field so onDestroy can unbind it; it stays null unless the
                        // user confirmed the update.
                        conn = new ServiceConnection() {

                            // 获取服务对象时的操作
                            public void onServiceConnected(ComponentName name,
                                                           IBinder service) {
                                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                                System.out.println("服务启动!!!");
                                binder.addCallback(callback);
                                // 开始下载
                                binder.start();
                            }

                            // 无法获取到服务对象时的操作
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };
                        Intent it = new Intent(ActMains.this, DownloadService.class);
                        startService(it);
                        bindService(it, conn, Context.BIND_AUTO_CREATE);

                    }

                    @Override
                    public void no() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });

    }

    private ServiceConnection conn;

    @Override
    protected void onDestroy() {
        // conn is only set after the update dialog is confirmed, so the null check skips unbinding
        // when no download was started.
        if (conn != null) {
            unbindService(conn);
        }
        super.onDestroy();
    }

    public static void finishMains() {
        if (actMains != null) {
            actMains.finish();
        }
    }

    /**
     * Handles the account being signed in elsewhere. If the push alias unbinds, it sends a GET
     * with the user id, client id, alias and a fixed "2". It then saves a fresh User, logs out of
     * the app and shows a non-cancellable dialog whose OK opens the login screen and finishes this
     * one.
     */
    private void showConflictDialog() {
        // Set before any work so a second conflict report arriving during logout does not start
        // another dialog.
        isConflictDialogShow = true;
        String id = this.getLoginUserId();
        // The alias is the login id with every hyphen removed, e.g. "ab-12-cd" becomes "ab12cd";
        // the request still sends the unmodified id as the user id.
        id = id.replace("-", "");
        if (PushManager.getInstance().unBindAlias(this, id)) {
            Log.d("PushManager", "别名：" + id);
            VolleyUtils.requestService(Request.Method.GET, "http://www.app.example:81/push/getui/bind",
                    URL.getPushBindParams(this.getLoginUserId(), SystemEnv.getCID(), id, "2"),
                    new ResultListenerImpl(this));
        }

        SystemEnv.saveUser(new User());
        App.getInstance().logout(null);
        String st = getResources().getString(R.string.Logoff_notification);
        // When the activity is already finishing, the logout above still happens, but no dialog
        // appears and isConflict stays false.
        if (!this.isFinishing()) {
            try {
                // An existing builder is reused and re-configured; the OK handler nulls it so the
                // next conflict gets a new one.
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                conflictBuilder = null;
                                startActivity(new Intent(ActMains.this, ActLogin.class));
                                finish();
                            }
                        });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                // Only reached after show succeeds; if building or showing throws, the error is
                // logged and isConflict stays false.
                isConflict = true;
            } catch (Exception e) {
                EMLog.e("showConflictDialog", "---------color conflictBuilder error" + e.getMessage());
            }

        }
    }

    private android.app.AlertDialog.Builder conflictBuilder;

    @Override
    protected void initUI() {
        super.initUI();
        System.out.println("initUI");
        btnMain = (Button) findViewById(R.id.btn_main);
        btnContact = (Button) findViewById(R.id.btn_contact);
        btnFind = (Button) findViewById(R.id.btn_find);
        btnMe = (Button) findViewById(R.id.btn_me);
        btnMain.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnFind.setOnClickListener(this);
        btnMe.setOnClickListener(this);


        mainFragment = new MainFragment();
        contactFragment = new ContactFragment();
        findFragment = new FindFragment();
        meFragment = new MeFragment();
        // The same four buttons are looked up again into the array, in tab order.
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_main);
        mTabs[1] = (Button) findViewById(R.id.btn_contact);
        mTabs[2] = (Button) findViewById(R.id.btn_find);
        mTabs[3] = (Button) findViewById(R.id.btn_me);
        // Tab 0 starts selected to match the initial currentTabIndex of 0.
        mTabs[0].setSelected(true);
        fragments = new BaseFragment[]{mainFragment, contactFragment,
                findFragment, meFragment};
        // Only main and contact are added up front, with contact hidden; find and me are added the
        // first time onClick selects them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_container, mainFragment, null)
                .add(R.id.frame_container, contactFragment, null)
                .hide(contactFragment)
                .show(mainFragment).commit();
        Intent intent = new Intent(this, UpLoadLocationServce.class);
        startService(intent);
        // The launch intent can also carry the conflict flag, so a conflict reported before this
        // screen existed still shows the dialog.
        if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        }
        // A new listener is added on every initUI call, and none is removed in this class.
        EMChatManager.getInstance().addConnectionListener(
                new MyConnectionListener());
        EMChat.getInstance().setAppInited();
        getFriendData();
        getNewVersion();
    }

    /**
     * Fixes the generic type to VersionInfo in a concrete class so the response can be
     * deserialised by class alone.
     */
    class VersionResult extends ResultVo<VersionInfo> {

        private static final long serialVersionUID = -9092049848631536598L;

    }

    private void getNewVersion() {
        // The error callbacks are overridden with empty bodies, so a failed version check gives no
        // feedback on this screen.
        VolleyUtils.requestService(Request.Method.GET,
                SystemConst.getNewVersionUrl(), URL.getNewVersionParams(),
                new ResultListenerImpl(this) {
                    @Override
                    public void onServerError() {
                    }

                    @Override
                    public void onIOError() {
                    }

                    @Override
                    public void onSetTag(String tag) {
                    }

                    @Override
                    public void onTimeOutError() {
                    }

                    @Override
                    public void onNoConnectionError() {
                    }

                    @Override
                    public void onError() {
                    }

                    public void onSuccess(String o) {
                        super.onSuccess(o);
                        // Only the first list entry is considered, and an update needs a result
                        // code of 0 and a non-empty list.
                        VersionResult result = GsonUtil.deser(o, VersionResult.class);
                        if (result != null && result.getResultCode() == 0) {
                            if (result.getList() != null && result.getList().size() > 0) {
                                VersionInfo info = result.getList().get(0);
                                // An entry without an app address is treated as no available
                                // version.
                                if (info != null && info.getAppAddress() != null) {
                                    // inVersion is parsed as an integer and compared with the
                                    // local version code: local 12 with "13" gives a negative
                                    // result, stores the address in App.downloadApkUrl and shows
                                    // the update dialog, while "12" or lower only logs.
                                    if (SystemEnv.getVersionCode().compareTo(Integer.valueOf(info.getInVersion())) >= 0) {
                                        Log.d("VerSionUpdate", "当前版本已是最新");
                                    } else {
                                        App.downloadApkUrl = info.getAppAddress();
                                        updateVersion();
                                    }
                                } else {
                                    Log.d("VerSionUpdate", "没有可用版本");
                                }
                            }
                        }

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // A view with any other id leaves index at its last value, which equals currentTabIndex,
        // so the click changes nothing.
        switch (v.getId()) {
            case R.id.btn_main:
                index = 0;
                break;
            case R.id.btn_contact:
                index = 1;
                break;
            case R.id.btn_find:
                index = 2;
                break;
            case R.id.btn_me:
                index = 3;
                break;

        }

        // Clicking the current tab skips the transaction; otherwise the old fragment is hidden
        // rather than removed, so each tab keeps its state between switches.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.frame_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // Runs even on a re-click; clearing and then setting the same button leaves it selected.
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);

        currentTabIndex = index;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key never reaches super.onKeyDown and goes to exit instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private boolean isExit = false;

    /**
     * A double press is required to quit: the first press toasts and arms isExit, and mHandler
     * disarms it 2000 ms later. Presses at 0 and 1500 ms call SystemEnv.systemOut; presses at 0
     * and 2500 ms just toast twice.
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
     * Any message resets isExit; exit is the only sender in this class.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }


    };

    // ====================================环信====================================
    // 监听消息
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: // 接收到新消息
            {
                System.out.println("EventNewMessage//////");

                final EMMessage message = (EMMessage) event.getData();

                break;
            }

            case EventOfflineMessage: {
                System.out.println("EventOfflineMessage//////");
                // Offline messages arrive as one list and are handed to the SDK helper's notifier
                // in a single call; event types other than the two cases fall through with no
                // action.
                List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
                HXSDKHelper.getInstance().getNotifier().onNewMesg(offlineMessages);
                break;
            }
        }
    }

    // ************************************环信************************************

    // ===========================内部类======================================
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            // The listener callbacks post their work to the UI thread because the dialog they may
            // show touches views.
            runOnUiThread(new Runnable() {

                @SuppressWarnings("static-access")
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
            final String st2 = getResources().getString(R.string.the_current_network);
            runOnUiThread(new Runnable() {

                @SuppressWarnings("static-access")
                @Override
                public void run() {
                    // Only CONNECTION_CONFLICT acts, by showing the conflict dialog; USER_REMOVED
                    // and any other error code do nothing.
                    if (error == EMError.USER_REMOVED) {
                        // 帐号已经被移除，不做处理
                    } else if (error == EMError.CONNECTION_CONFLICT) {
                        // 帐号在其他设备登陆
                        showConflictDialog();
                    }
                }
            });
        }
    }

    /**
     * Fixes the generic type to IMUserGroup so the group response can be deserialised by class.
     */
    class GroupResult extends ResultVo<IMUserGroup> {
        private static final long serialVersionUID = -4718155254208070797L;
    }

    /*
    *
    * 获取分组信息
    *
    * */
    private void getFriendData() {

        // Sends no parameters. On a result code of 0 the local group table is wiped first and then
        // refilled, so an empty or null list leaves it empty; a failed or non-zero response leaves
        // it untouched.
        VolleyUtils.requestService(Request.Method.GET, SystemConst.getGroupFindUrl(),
                null, new ResultListenerImpl(this) {

                    @Override
                    public void onServerError() {
                    }

                    @Override
                    public void onIOError() {
                    }

                    @Override
                    public void onSetTag(String tag) {
                    }

                    @Override
                    public void onTimeOutError() {
                    }

                    @Override
                    public void onNoConnectionError() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(String o) {
                        super.onSuccess(o);
                        GroupResult result = GsonUtil.deser(o, GroupResult.class);
                        if (result != null && result.getResultCode() == 0) {
                            IMUserGroupDao.deleteAll();
                            List<IMUserGroup> list = result.getList();
                            if (list != null && list.size() > 0) {
                                IMUserGroupDao.insertAll(list);
                            }
                        }
                    }

                });
    }
}
