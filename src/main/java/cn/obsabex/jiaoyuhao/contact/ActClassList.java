/*
 * Shows the user's classes in a pull-to-refresh list that pages, and offers a drop-down menu to
 * create a class, search for classes or scan a QR code. A head refresh reloads page 1 and clears
 * the adapter, while a foot refresh asks for the next page and appends the results. pager tracks
 * the current page. For user type 2, an empty result swaps the list for the create-class layout.
 * The text from a scanned code is treated as a class uuid and checked with the server. The result
 * code then decides whether ActClassData or ActClassInfo opens. The list reloads on init and again
 * on every onResume.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.camera.MipcaActivityCapture;

import java.nio.charset.Charset;

/**
 * 我的班级列表
 */
public class ActClassList extends ActBase implements View.OnClickListener {
    /**
     * Shown in place of the list only when a type-2 user has no classes.
     */
    private LinearLayout layoutCreate;
    /**
     * Created on the first menu tap. The menu-item branches of onClick call dismiss on it
     * directly, which works because those items exist only inside this popup.
     */
    private PopupWindow popupWindow;
    private RefreshListView lv;
    private ImageView ivMenu;
    private Button btnCreate;
    private ClassListAdapter adapter;
    /**
     * 1-based page number: set to 1 on head refresh, raised by one on foot refresh, and set to the
     * requested page again when a load succeeds.
     */
    private int pager = 1;
    private TextView txtCreat;
    private TextView txtSearch, txt_orcode;

    @Override
    protected int getLayoutId() {
        return R.layout.cf_class_list;
    }

    @Override
    protected void initUI() {
        super.initUI();
        btnCreate = (Button) findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        layoutCreate = (LinearLayout) findViewById(R.id.layout_create_class);
        initList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                if (popupWindow == null) {
                    initPopuptWindow();
                }
                // The same menu icon both opens and closes the popup.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }
                break;
            case R.id.btn_create:
            // Both entries open the create screen. Only the menu entry needs to close the popup
            // first, because btn_create is outside it.
            case R.id.txt_creat:
                if (v.getId() == R.id.txt_creat) {
                    popupWindow.dismiss();
                }
                transfer(ActCreateClass.class);
                break;
            case R.id.txt_search:
                popupWindow.dismiss();
                transfer(ActClassSearch.class);
                break;
            case R.id.txt_orcode:
                popupWindow.dismiss();
                // Request code 45 matches the case in onActivityResult that reads the scanned
                // "qcode" extra.
                transfer(MipcaActivityCapture.class, 45);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes an open menu before the default back handling runs.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On success the create layout gives way to the list again, and the list is refreshed.
            case 0:
                if (resultCode == RESULT_OK) {
                    layoutCreate.setVisibility(View.INVISIBLE);
                    lv.setVisibility(View.VISIBLE);
                    lv.doPullRefreshing(500);
                }
                break;
            case 45:
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("qcode");
                    // Re-reads the string's bytes in the platform charset as UTF-8; on Android the
                    // default charset is UTF-8, so the text comes out unchanged.
                    String result = new String(code.getBytes(), Charset.forName("UTF-8"));
                    // The scanned text is used as the class uuid for the status check.
                    findClassStatus(result, getLoginUserId());
                }
                break;
            default:
                break;
        }
    }

    protected void initPopuptWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.cf_class_list_menu, null, false);
        txtCreat = (TextView) popupWindow_view.findViewById(R.id.txt_creat);
        txtCreat.setOnClickListener(this);
        ImageView ivLine = (ImageView) popupWindow_view.findViewById(R.id.iv_line);
        // The create entry and its divider line are shown only to a logged-in user of type 2.
        if (getLoginUser() != null && getLoginUser().getUserType() == 2) {
            txtCreat.setVisibility(View.VISIBLE);
            ivLine.setVisibility(View.VISIBLE);
        } else {
            txtCreat.setVisibility(View.GONE);
            ivLine.setVisibility(View.GONE);
        }
        txtSearch = (TextView) popupWindow_view.findViewById(R.id.txt_search);
        txtSearch.setOnClickListener(this);
        txt_orcode = (TextView) popupWindow_view.findViewById(R.id.txt_orcode);
        txt_orcode.setOnClickListener(this);
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background, so only the menu layout itself is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // A touch that reaches the menu's root view closes the popup; returning false leaves the
        // event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
    }

    private void initList() {
        lv = (RefreshListView) findViewById(R.id.lv);
        lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                // A head refresh always restarts from page 1, which makes the success callback
                // clear the existing rows.
                pager = 1;
                btnClick(pager);
            }

            @Override
            public void onFootRefresh() {
                // A foot refresh asks for the page after the current one, for example page 2 after
                // page 1.
                pager++;
                btnClick(pager);
            }
        });
        adapter = new ClassListAdapter(App.getInstance().getApplicationContext());
        lv.setAdapter(adapter);
        // Starts the first load as soon as the list is set up.
        lv.doPullRefreshing(500);
    }

    /**
     * pageNo decides whether existing rows are cleared, and it is copied into pager when the load
     * succeeds.
     */
    public void btnClick(final int pageNo) {
        VolleyUtils.requestService(Request.Method.GET, SystemConst.getClassListUrl() + "&pageNo=" + pageNo, "", new ResultListenerImpl(ActClassList.this) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The refresh indicator is stopped in both the success and the error path.
                lv.onRefreshComplete();
                if (pageNo == 1) {
                    adapter.clearListData();
                    lv.setAdapter(adapter);
                }
                ClassResult result = GsonUtil.deser(response, ClassResult.class);
                if (result == null) {
                    doToast("错误：返回值解析出错");
                } else if (result.getResultCode() == 0) {
                    // Keeps pager equal to the page that actually loaded.
                    pager = pageNo;
                    if (pageNo == 1) {
                        adapter.clearListData();
                        lv.setAdapter(adapter);
                    }
                    if (result.getList() != null && result.getList().size() > 0) {
                        adapter.addListData(result.getList());
                    }
                    User user = getLoginUser();
                    // For a type-2 user, an empty adapter shows the create-class layout instead of
                    // the list; every other user always sees the list, even when it is empty.
                    if (user != null && user.getUserType() == 2) {
                        if (adapter.getListData() == null || adapter.getListData().size() == 0) {
                            lv.setVisibility(View.INVISIBLE);
                            layoutCreate.setVisibility(View.VISIBLE);
                        } else {
                            layoutCreate.setVisibility(View.INVISIBLE);
                            lv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutCreate.setVisibility(View.INVISIBLE);
                        lv.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // When the server reports no next page, the list is marked as fully loaded.
                    if (!result.isHasNextPage()) {
                        lv.setLoadingAll(true);
                    }
                } else {
                    doToast(result.getResultMsg());
                }
            }

            @Override
            public void onError() {
                super.onError();
                lv.onRefreshComplete();
            }
        });
    }

    /**
     * Result code 0 opens ActClassData and code 1 opens ActClassInfo, both with the scanned uuid.
     * Code 2 shows "班级不存在", and any other code does nothing.
     */
    private void findClassStatus(final String classUuid, String userId) {
        VolleyUtils.requestService(Request.Method.GET, SystemConst.getFindClassStatusUrl(), URL.getClassStatusParams(classUuid, userId),
                new LoadingDialogResultListenerImpl(mActivity, "正在查找班级") {

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                            return;
                        } else if (vo.getResultCode() == 0) {
                            transfer(ActClassData.class, classUuid, "classUuid");
                        } else if (vo.getResultCode() == 1) {
                            transfer(ActClassInfo.class, classUuid, "classUuid");
                        } else if (vo.getResultCode() == 2) {
                            doToast("班级不存在");
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();

                    }
                });
    }

    /**
     * Holds the row views that findView looks up for each inflated row.
     */
    class ViewHolder {
        TextView peopleNo;
        TextView schoolName;
        TextView className;
        TextView signature;
        ImageView imgClass;
        ImageView imgLineBig;
        ImageView imgLineSmall;
    }

    /**
     * Gives ViewHolderListAdapter the row layout, the holder, the view lookup and the per-row
     * binding for ClassList items.
     */
    public class ClassListAdapter extends ViewHolderListAdapter<ClassList, ViewHolder> {

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void findView(View convertView, ViewHolder holder, ClassList item) {
            holder.peopleNo = (TextView) convertView.findViewById(R.id.txt_people_no);
            holder.schoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
            holder.className = (TextView) convertView.findViewById(R.id.txt_class_name);
            holder.imgClass = (ImageView) convertView.findViewById(R.id.iv_class_image);
            holder.signature = (TextView) convertView.findViewById(R.id.txt_signature);
        }

        @Override
        protected View getConvertView(ClassList item, LayoutInflater mInflater) {
            // Ignores both the item and the inflater passed in, and inflates with the activity's
            // own inflater.
            return getLayoutInflater().inflate(R.layout.cf_class_search_list_item, null);
        }

        @Override
        protected ViewHolder getHolder() {
            return new ViewHolder();
        }

        @Override
        protected void refreshView(int position, final ClassList item, View convertView, ViewHolder holder) {
            // A missing count is shown as "0人".
            holder.peopleNo.setText(getUnNullString(item.getCount(), "0") + "人");
            holder.className.setText(item.getClassName());
            holder.schoolName.setText(ActClassList.getUnNullString(item.getSchoolName(), ""));
            ImageLoader.getInstance().displayImage(item.getPath(), holder.imgClass,
                    ImageLoaderUtil.getOption(R.drawable.defalt_header));
            holder.signature.setText(getUnNullString(item.getDeclaretion(), ""));
            // The listener is set again on every bind, so a row always opens the class it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a uuid the class screen cannot be opened, so a message is shown
                    // instead.
                    if (item.getClassUuid() == null) {
                        doToast("班级信息不存在");
                        return;
                    }
                    transfer(ActClassData.class, item.getClassUuid(), "classUuid");
                }
            });
        }
    }// end ClassListAdapter

    /**
     * Fixes ResultVo's type argument to ClassList, so the list response is deserialized into
     * ClassList entries.
     */
    class ClassResult extends ResultVo<ClassList> {
        private static final long serialVersionUID = 1L;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts another pull refresh each time the screen comes back to the foreground, so the
        // list reflects changes made on other screens.
        lv.doPullRefreshing(500);
    }

}// end class
