/*
 * Loads every locally stored user group and its users, shows them as an expandable list, and lets
 * the user tick users across all groups before pressing the title bar's right button. A tap on a
 * user row flips a checked flag on that IMUser object itself. The adapter holds references to the
 * same group objects as userGroups, so the button handler sees those flags by walking userGroups.
 * The "authRequest" extra decides the outcome: either the ticked friend ids are joined with commas
 * and POSTed as an invitation to the class passed in "classList", or the ticked users are returned
 * to the caller as "userList". initLocal needs exAdapter to exist, so initUI creates the adapter
 * first.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsabex.entity.ClassList;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.IMUserGroup;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.IMUserGroupDao;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.LoadingDialogResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  选择人员，挑选自己属于的班群中人员
 *
 */

public class ActSelectGroup extends ActBase {


    /**
     * 邀请所选人员加入班级
     */
    private static final int JOIN_CLASS_REQUEST = 0;
    /**
     * 将所选人员返回给调用界面
     */
    private static final int AUTH_REQUEST = 1;
    /**
     * Read from the "authRequest" extra; if that extra is missing, the screen stays in invite
     * mode.
     */
    private int requestCode = JOIN_CLASS_REQUEST;//0,加入班级；=1 返回所选人员.
    /**
     * Holds the same IMUserGroup and IMUser objects that the adapter shows, so flags toggled in
     * rows are visible here.
     */
    private List<IMUserGroup> userGroups;//班级群组

    private FriendGroupAdapter exAdapter;//扩展adapter
    private ExpandableListView expandableListView;//扩展Listview
    /**
     * Stays null when the intent carries no "classList"; joinClassRequest then shows a toast and
     * sends nothing.
     */
    private ClassList classList;//班群信息

    @Override
    protected int getLayoutId() {
        return R.layout.cf_select_group;
    }

    @Override
    protected void initUI() {
        super.initUI();
        requestCode = getIntent().getIntExtra("authRequest",JOIN_CLASS_REQUEST);
        classList = (ClassList) getIntent().getSerializableExtra("classList");
        expandableListView = (ExpandableListView) findViewById(R.id.elv);//得到ViewGroup
        expandableListView.setFadingEdgeLength(0);//去掉滚动边框
        // The adapter inflates its rows with this application context.
        exAdapter = new FriendGroupAdapter(App.getInstance().getApplicationContext());
        expandableListView.setAdapter(exAdapter);//设置adapter
        expandableListView.setGroupIndicator(null);//消除自带图标
        expandableListView.setDivider(null);//去除自带分隔线
        // Must come after exAdapter is created, because initLocal fills it.
        initLocal();

        mTitleBar.mSetOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Walks every group and user in display order. Each checked user goes into
                // userList, used for the returned result, and its friend id goes into sb, used for
                // the invitation.
                List<IMUser> userList = new ArrayList<IMUser>();
                boolean isEmpty = true;
                StringBuffer sb = new StringBuffer();
                if(userGroups != null){
                    for(IMUserGroup group : userGroups){
                        for(IMUser user : group.getUsers()){
                            if(user.isChecked()){
                                isEmpty = false;
                                sb.append(user.getFriendId());
                                sb.append(",");
                                userList.add(user);
                            }
                        }
                    }
                }
                // True when userGroups is null or no user is checked; only the toast is shown and
                // nothing is sent or returned.
                if(isEmpty){
                    doToast("请选择邀请人员");
                }else{
                    switch (requestCode){
                        case JOIN_CLASS_REQUEST:
                            String userIds = "";
                            if(sb.toString()!= null){
                                // At least one id was appended here, so sb ends in a comma to
                                // drop: ids 12 and 34 build "12,34," and become "12,34".
                                userIds = sb.substring(0, sb.length() - 1);
                            }
                            System.out.println(userIds);
                            joinClassRequest(userIds);
                            break;
                        case AUTH_REQUEST:
                            Intent intent = new Intent();
                            // ArrayList implements Serializable, so the whole list travels as a
                            // single extra.
                            intent.putExtra("userList",(Serializable)userList);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                    }

                }
            }
        });
    }




    private void initLocal(){
        // Attaches each group's users by group id; a group whose user query returns null keeps
        // whatever user list it already had.
        userGroups = IMUserGroupDao.getAll();
        if(userGroups!=null&&userGroups.size()>0){
            for(IMUserGroup group : userGroups){
                List<IMUser> users = IMUserDao.getByGroup(group.getId());
                if(users != null){
                    group.setUsers(users);
                }
            }
        }
        // Swapping in an empty list first keeps repeated loads from appending duplicate groups.
        // setUserGroup ignores null or empty input, leaving the adapter empty.
        exAdapter.clearListData();
        exAdapter.setUserGroup(userGroups);
    }

    //申请加入班级
    public void joinClassRequest(String userIds) {
        if(classList == null){
            doToast("信息不存在");
            return;
        }
        // POSTs the comma-joined ids and the class uuid; the listener shows a loading dialog with
        // the given message while the request runs.
        VolleyUtils.requestService(Request.Method.POST, SystemConst.getInviteClassRequestUrl(),
                URL.getInviteClassRequestParams(userIds,classList.getClassUuid()),
                new LoadingDialogResultListenerImpl(this, "正在发送申请"){


                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // An unparsable response shows a generic error string. Result code 0
                        // confirms the invitation and closes the screen; any other code shows the
                        // server's message and stays open.
                        ResultVo<?> vo = GsonUtil.deser(response, ResultVo.class);
                        if (vo == null) {
                            doToast(R.string.msg_wso_error);
                            return;
                        }
                        if (vo.getResultCode() == 0) {
                            doToast("班级申请已发送，请等待处理");
                            finish();
                            return;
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
     * 扩展适配器
     */
    public class FriendGroupAdapter extends BaseExpandableListAdapter{
        /**
         * References to the activity's group objects, so row toggles change the data the activity
         * reads.
         */
        private List<IMUserGroup> userGroup = new ArrayList<IMUserGroup>();
        private Context mContext = null;

        FriendGroupAdapter(Context context){
            this.mContext = context;
        }
        /**
         * Appends instead of replacing, so callers clear first, as initLocal does.
         */
        public void setUserGroup(List<IMUserGroup>groups){
            if (groups == null || groups.size() == 0) {
                return;
            }
            userGroup.addAll(groups);
            this.notifyDataSetChanged();
        }

        /**
         * 清除集合数据
         */
        public void clearListData() {
            // Does not notify the list; the following setUserGroup call is what triggers a redraw.
            userGroup = new ArrayList<IMUserGroup>();
        }
        //重写ExpandableListAdapter中的各个方法

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return userGroup.get(groupPosition).getUsers().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns false to match.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = ((LayoutInflater)(mContext.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.cf_select_person_item,null);
            }

            // Captured by the click listener below. The listener is re-set on every bind, so a
            // recycled row always toggles the user it currently shows.
            final IMUser item = userGroup.get(groupPosition).getUsers().get(childPosition);
            ImageView imgHeadPortrait = (ImageView) view.findViewById(R.id.iv_photo);
            ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), imgHeadPortrait,
                    ImageLoaderUtil.getOption(R.drawable.defalt_header));
            TextView txtNickName = (TextView) view.findViewById(R.id.txt_name);
            // Shows the friend name when present, otherwise the nickname, otherwise an empty
            // string.
            txtNickName.setText(TextUtils.isEmpty(item.getFriendName()) ? getUnNullString(item.getNickName(), "") : item.getFriendName());
            final CheckBox  cb   = (CheckBox)view.findViewById(R.id.cb);
            // The checkbox is neither focusable nor clickable, so the row receives every tap; the
            // box only mirrors item.isChecked().
            cb.setFocusable(false);
            cb.setClickable(false);
            cb.setChecked(item.isChecked());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("onclick"+groupPosition+"-----"+childPosition);
                    if(item.isChecked()){
                        item.setChecked(false);
                    }else{
                        item.setChecked(true);
                    }
                    // Redraw so the row's checkbox picks up the flipped flag.
                    FriendGroupAdapter.this.notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return userGroup.get(groupPosition).getUsers().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return userGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return userGroup.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = ((LayoutInflater)(mContext.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.cf_select_group_item,null);
            }

            ImageView img = (ImageView) view.findViewById(R.id.img_arrow);
            // The arrow replaces the built-in group indicator, which initUI turns off.
            if(isExpanded){
                img.setImageResource(R.drawable.arrow_down);
            }else{
                img.setImageResource(R.drawable.arrow_right);
            }

            TextView title = (TextView) view.findViewById(R.id.txt_title);
            title.setText(userGroup.get(groupPosition).getName());
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
