/*
 * Receives broadcasts from the push service and turns each one into local data changes, screen
 * refreshes and a notification. A payload broadcast is parsed from JSON into a generic PushMessage
 * and dropped unless it targets the logged-in user. It is then parsed again into a concrete
 * envelope chosen by its push type, and the matching branch writes to the local DAOs, calls static
 * refresh hooks on screens and sets the SystemEnv new-item flags. A client-id broadcast only
 * stores the id. The context field is assigned at the start of onReceive and must be set before
 * saveDb runs, because saveDb uses it to open PushClassDao and to send the refresh broadcast.
 */
package cn.obsabex.jiaoyuhao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.obsabex.entity.AddFriendMsg;
import cn.obsabex.entity.AttendanceRecord;
import cn.obsabex.entity.AttendanceRecordClass;
import cn.obsabex.entity.AuthFace;
import cn.obsabex.entity.AuthPersonList;
import cn.obsabex.entity.ClassRequest;
import cn.obsabex.entity.HomeMsg;
import cn.obsabex.entity.IMUser;
import cn.obsabex.entity.PushAddFriend;
import cn.obsabex.entity.PushAuthApply;
import cn.obsabex.entity.PushAuthApproval;
import cn.obsabex.entity.PushAuthIsCancel;
import cn.obsabex.entity.PushClassMsg;
import cn.obsabex.entity.PushHomeMsg;
import cn.obsabex.entity.PushMessage;
import cn.obsabex.entity.PushStudentSign;
import cn.obsabex.entity.PushTeacherRollCall;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.contact.ActClassRequestList;
import cn.obsabex.jiaoyuhao.contact.ActNewFriend;
import cn.obsabex.jiaoyuhao.contact.ContactFragment;
import cn.obsabex.jiaoyuhao.db.AddFriendDao;
import cn.obsabex.jiaoyuhao.db.HomeMsgDao;
import cn.obsabex.jiaoyuhao.db.IMUserDao;
import cn.obsabex.jiaoyuhao.db.PushClassDao;
import cn.obsabex.jiaoyuhao.main.MainFragment;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordClassList;
import cn.obsabex.jiaoyuhao.main.attendance.ActAttendanceRecordMain;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthCenter;
import cn.obsabex.jiaoyuhao.main.auth.ActAuthPersonList;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.TextUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;

import com.android.volley.Request;

public class PushReceiver extends BroadcastReceiver {

    /** 
     * 班级消息 
     */ 
    public static final String CLASS_PUSH = "班级消息";

    /**
     * Overwritten from the onReceive argument on every broadcast; saveDb reads it, so the helpers
     * may only be called after onReceive has assigned it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A new notifier is built for each broadcast and used once, at the end of the payload
        // branch, after the inner switch has chosen the title, text and type.
        PushNotifier notifier = new PushNotifier(context);
        this.context = context;

        Bundle bundle = intent.getExtras();
        // If the action key is missing, getInt returns 0, which reaches the default branch and
        // does nothing.
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // The label lets a branch abort with break actionSwitch, which leaves both switches and
        // skips the notification; a plain break inside the inner switch still reaches
        // notifier.notify below.
        actionSwitch:
        switch (bundle.getInt("action")) {

            // Payload broadcast: the byte array holds the JSON text sent by the server.
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                // Decoded with the platform default charset.
                String data = new String(payload);
                Log.d("PushReceiver", data);
                // Default notification text; it is kept when a branch leaves the inner switch with
                // a plain break, or when the push type matches no case.
                String msg = "收到新消息";
                // This first pass reads only the common header (target id, title, push type); the
                // same data string is parsed again in each branch into its concrete envelope
                // class.
                PushMessage<?> pushMessage = GsonUtil.deserBequiet(data, PushMessage.class);
                // Only messages addressed to the current user are handled: a failed parse, a
                // missing target id, no logged-in user or a different user id all end the
                // broadcast with no notification. For example, a target id of "42" while the user
                // id is "7" is ignored.
                if (pushMessage == null || pushMessage.getTargetid() == null || SystemEnv.getUser() == null || SystemEnv.getUser().getId() == null || !pushMessage.getTargetid().equals(SystemEnv.getUser().getId())) { // 反序列化失败，过滤掉
                    break;
                }
                String title = pushMessage.getTitle();
                // The notification type starts as the push type; many branches overwrite it so
                // that related pushes share one type, for example all friend pushes use 31 and
                // most class pushes use 5101.
                int type = pushMessage.getPushType();
                switch (pushMessage.getPushType()) {
                    // Push types 0 to 3 are home-page messages, stored as one row per uuid.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Uses the same quiet parser as the header parse, while the branches below
                        // use GsonUtil.deser.
                        PushHomeMsg pushHomeMsg = GsonUtil.deserBequiet(data, PushHomeMsg.class);
                        if (pushHomeMsg == null || pushHomeMsg.getContent() == null) {
                            break actionSwitch;
                        }
                        HomeMsg homeMsg = pushHomeMsg.getContent();
                        msg = homeMsg.getMsg();
                        // The title, type and send time live on the envelope, not on the content,
                        // so they are copied onto the HomeMsg before it is stored.
                        homeMsg.setTitle(pushHomeMsg.getTitle());
                        homeMsg.setType(pushHomeMsg.getPushType());
                        homeMsg.setSendTime(pushHomeMsg.getSendTime());
                        // 检查数据库是否有该条数据
                        HomeMsg homeMsgLocal = HomeMsgDao.get(homeMsg.getUuid());
                        // A new uuid starts with a count of one; a repeated uuid keeps the stored
                        // newNum instead of raising it, so delivering the same uuid twice leaves
                        // the count unchanged.
                        if (homeMsgLocal == null) {
                            homeMsg.setNewNum(1);
                            HomeMsgDao.insert(homeMsg);
                        } else {
                            homeMsg.setNewNum(homeMsgLocal.getNewNum());
                            HomeMsgDao.upDateById(homeMsg);
                        }
                        // Called after the database write so the home list reads the updated row.
                        MainFragment.refreshData();
                        break;
                    // The text names the requester and the notification type is fixed at 31 for
                    // all three friend pushes.
                    case 31: // 收到新的好友请求消息推送
                        PushAddFriend pushAddFriend = GsonUtil.deser(data, PushAddFriend.class);
                        if (pushAddFriend == null || pushAddFriend.getContent() == null) {
                            break actionSwitch;
                        }
                        AddFriendMsg addFriendMsg = pushAddFriend.getContent();
                        msg = addFriendMsg.getNickName() + " 请求加您好友";
                        type = 31;
                        // Upsert keyed by the message id: an existing row is overwritten with the
                        // pushed fields, otherwise a new row is inserted.
                        if (AddFriendDao.getItem(addFriendMsg.getId()) != null) {
                            AddFriendDao.upDate(addFriendMsg);
                        } else {
                            AddFriendDao.insert(addFriendMsg);
                        }
                        // Reloads the new-friend list, raises the friend-request flag, then lets
                        // ContactFragment redraw its unread marker; the flag is set before
                        // refreshIsRead so the redraw sees it.
                        ActNewFriend.showData();
                        SystemEnv.setNewFR(true); // 设置有新通知
                        ContactFragment.refreshIsRead();
                        break;
                    case 32: // 好友请求被拒绝消息推送
                        PushAddFriend pushAddFriendRefuse = GsonUtil.deser(data, PushAddFriend.class);
                        if (pushAddFriendRefuse == null || pushAddFriendRefuse.getContent() == null) {
                            break actionSwitch;
                        }
                        AddFriendMsg addFriendMsgRefuse = pushAddFriendRefuse.getContent();
                        msg = addFriendMsgRefuse.getNickName() + " 拒绝了您的好友请求";
                        type = 31;
                        // Agree is set to "2" for a refusal here and to "1" for an acceptance in
                        // the next branch; the request branch keeps whatever value the server
                        // sent.
                        addFriendMsgRefuse.setAgree("2");
                        if (AddFriendDao.getItem(addFriendMsgRefuse.getId()) != null) {
                            AddFriendDao.upDate(addFriendMsgRefuse);
                        } else {
                            AddFriendDao.insert(addFriendMsgRefuse);
                        }
                        ActNewFriend.showData();
                        SystemEnv.setNewFR(true); // 设置有新通知
                        ContactFragment.refreshIsRead();
                        break;
                    case 33: // 好友请求被同意消息推送
                        PushAddFriend pushAddFriendAgree = GsonUtil.deser(data, PushAddFriend.class);
                        if (pushAddFriendAgree == null || pushAddFriendAgree.getContent() == null) {
                            break actionSwitch;
                        }
                        AddFriendMsg addFriendMsgAgree = pushAddFriendAgree.getContent();
                        msg = addFriendMsgAgree.getNickName() + " 同意了您的好友请求";
                        type = 31;
                        addFriendMsgAgree.setAgree("1");
                        if (AddFriendDao.getItem(addFriendMsgAgree.getId()) != null) {
                            AddFriendDao.upDate(addFriendMsgAgree);
                        } else {
                            AddFriendDao.insert(addFriendMsgAgree);
                        }
                        ActNewFriend.showData();
                        // An accepted request also makes the other side a contact: an IMUser is
                        // built from the same message fields, stored, and the contact list is
                        // reloaded from the local store.
                        IMUser user = new IMUser();
                        user.setId(addFriendMsgAgree.getId());
                        user.setGroupId(addFriendMsgAgree.getGroupId());
                        user.setFriendId(addFriendMsgAgree.getFriendId());
                        user.setFriendName(addFriendMsgAgree.getFriendName());
                        user.setNickName(addFriendMsgAgree.getNickName());
                        user.setSignature(addFriendMsgAgree.getSignature());
                        user.setProfileImageUrl(addFriendMsgAgree.getProfileImageUrl());
                        // This upsert looks the contact up by friend id, whereas the AddFriendDao
                        // upsert above is keyed by the message id.
                        if (IMUserDao.getIMUser(user.getFriendId()) == null) {
                            IMUserDao.insert(user);
                        } else {
                            IMUserDao.upDate(user);
                        }
                        ContactFragment.initLocal();
                        SystemEnv.setNewFR(true); // 设置有新通知
                        ContactFragment.refreshIsRead();
                        break;
                    case 1001: // 教师发起点名推送
                        PushStudentSign pushStudentSign = GsonUtil.deser(data, PushStudentSign.class);
                        if (pushStudentSign == null || pushStudentSign.getContent() == null) {
                            break actionSwitch;
                        }
                        // Final so the anonymous listener below can still read it when the sign-in
                        // request completes.
                        final AttendanceRecord attendanceRecord = pushStudentSign.getContent();
                        msg = attendanceRecord.getTeacherName() + "发起点名";
                        type = 1001;
                        // A coordinate of exactly 0.0 counts as having no location fix; without
                        // one no sign-in request is sent and the screen gets status "0" at once.
                        if (App.lat != 0.0 && App.lng != 0.0) {
                            // Sends the check id with the student's position and the teacher's
                            // position from the push; both pairs are passed longitude first, then
                            // latitude.
                            VolleyUtils.requestService(Request.Method.POST, SystemConst.getAttendanceStudentSignUrl(), URL.getAttendanceStudentSignParams(attendanceRecord.getCheckId(), App.lng, App.lat, attendanceRecord.getTeacherLongitude(), attendanceRecord.getTeacherLatitude()), new ResultListenerImpl(context) {
                                // Runs when the response arrives, after onReceive has returned; a
                                // result code of 0 shows the student as signed with status "1",
                                // any other code shows "0".
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    System.out.println(response);
                                    ResultVo<?> resultVo = GsonUtil.deser(response, ResultVo.class);
                                    if (resultVo.getResultCode() == 0) {
                                        ActAttendanceRecordMain.showDataStudent(attendanceRecord.getCheckId(), attendanceRecord.getTeacherId(), // 教师id
                                                                                                                                                // type
                                                // 1 pointed
                                                // 0 none
                                                // signed
                                                "1", attendanceRecord.getStartTime(), // 时间段
                                                attendanceRecord.getEndTime());
                                    } else {
                                        ActAttendanceRecordMain.showDataStudent(attendanceRecord.getCheckId(), attendanceRecord.getTeacherId(), // 教师id
                                                // type
                                                // 1 pointed
                                                // 0 none
                                                // signed
                                                "0", attendanceRecord.getStartTime(), // 时间段
                                                attendanceRecord.getEndTime());
                                    }
                                }

                                // A request error is shown the same way as a refused sign-in, with
                                // status "0".
                                @Override
                                public void onError() {
                                    super.onError();
                                    ActAttendanceRecordMain.showDataStudent(attendanceRecord.getCheckId(), attendanceRecord.getTeacherId(), // 教师id
                                                                                                                                            // type
                                                                                                                                            // 1
                                                                                                                                            // pointed
                                                                                                                                            // 0
                                                                                                                                            // none
                                                                                                                                            // signed
                                            "0", attendanceRecord.getStartTime(), // 时间段
                                            attendanceRecord.getEndTime());
                                }
                            });
                        } else {
                            // No location fix: the screen is told at once that the student has not
                            // signed, with status "0".
                            ActAttendanceRecordMain.showDataStudent(attendanceRecord.getCheckId(), attendanceRecord.getTeacherId(), // 教师id
                                                                                                                                    // type
                                                                                                                                    // 1
                                                                                                                                    // pointed
                                                                                                                                    // 0
                                                                                                                                    // none
                                                                                                                                    // signed
                                    "0", attendanceRecord.getStartTime(), // 时间段
                                    attendanceRecord.getEndTime());
                        }
                        // Runs straight away, before any sign-in response, so the attendance flag
                        // is raised and the grid refreshed whatever the outcome.
                        SystemEnv.setNewAT(true); // 设置有新通知
                        MainFragment.refreshGrid();
                        break;
                    case 1002: // 学生签到后推送
                        PushTeacherRollCall pushTeacherRollCall = GsonUtil.deser(data, PushTeacherRollCall.class);
                        if (pushTeacherRollCall == null || pushTeacherRollCall.getContent() == null) {
                            break actionSwitch;
                        }
                        AttendanceRecordClass attendanceRecordClass = pushTeacherRollCall.getContent();
                        // Teacher side: the text names the student who just signed in.
                        msg = attendanceRecordClass.getStudentName() + "签到成功";
                        type = 1002;
                        // 更新点名页面每个人的状态
                        ActAttendanceRecordMain.showDataTeacher(attendanceRecordClass.getClassId(), // 班级id
                                attendanceRecordClass.getCheckId()); // 考勤id
                        // Passes the student id with the reported distance and location time so
                        // the class list can update that one student's entry.
                        ActAttendanceRecordClassList.showData(attendanceRecordClass.getClassId(), attendanceRecordClass.getStudentId(), attendanceRecordClass.getDistance(), attendanceRecordClass.getLocationTime());
                        SystemEnv.setNewAT(true); // 设置有新通知
                        MainFragment.refreshGrid();
                        break;
                    case 1101: // 收到授权申请推送
                        PushAuthApply pushAuthApply = GsonUtil.deser(data, PushAuthApply.class);
                        if (pushAuthApply == null || pushAuthApply.getContent() == null) {
                            break actionSwitch;
                        }
                        AuthPersonList application = pushAuthApply.getContent();
                        type = 1101;
                        if (application != null) {
                            // A missing sender name is replaced through TextUtil.getUnNullString
                            // with an empty default before the fixed suffix is appended.
                            msg = TextUtil.getUnNullString(application.getSendName(), "") + "授权申请";
                            // Updates the applicant on the auth centre, then adds the application,
                            // with its leave type, note, times, leave-note path and list, to the
                            // person list screen.
                            ActAuthCenter.showDataApplicant(application.getSendId());
                            ActAuthPersonList.showDataAddList(application.getProcessId(), // 授权
                                    // 流程
                                    // id
                                    application.getSendId(), // 发送人id
                                    application.getSendName(), // 发送人名称
                                    application.getLeaveType(), // 请假类型
                                    application.getDescribe(), // 备注
                                    application.getPushCreatTime(), // 发起时间
                                    application.getPushStartTime(), // 开始时间
                                    application.getPushEndTime(), // 结束时间
                                    application.getUrl(), // 请假条显示路径
                                    application.getList());
                        }
                        SystemEnv.setNewAU(true); // 设置有新通知
                        MainFragment.refreshGrid();
                        break;
                    case 1102: // 收到审批结果推送
                        PushAuthApproval pushAuthApproval = GsonUtil.deser(data, PushAuthApproval.class);
                        if (pushAuthApproval == null || pushAuthApproval.getContent() == null) {
                            break actionSwitch;
                        }
                        AuthFace authFace = pushAuthApproval.getContent();
                        type = 1102;
                        if (authFace != null) {
                            msg = TextUtil.getUnNullString(authFace.getName(), "") + "已审批";
                            // Hands the process id, the receiver id and the agree value to the
                            // person list so it can mark that application as decided.
                            ActAuthPersonList.showDataApproval(authFace.getProcessId(), authFace.getReceiveId(), authFace.getIsAgree());
                        }
                        SystemEnv.setNewAU(true); // 设置有新通知
                        MainFragment.refreshGrid();
                        break;
                    case 1103: // 申请撤销或结束推送
                        PushAuthIsCancel pushAuthIsCancel = GsonUtil.deser(data, PushAuthIsCancel.class);
                        if (pushAuthIsCancel == null || pushAuthIsCancel.getContent() == null) {
                            break actionSwitch;
                        }
                        AuthPersonList closedApplication = pushAuthIsCancel.getContent();
                        if (closedApplication != null) {
                            // Only the string "1" means the application was recalled; any other
                            // value, including null, is treated as ended. The notification type is
                            // not reassigned here, so it stays 1103.
                            if ("1".equals(closedApplication.getIsRecall())) { // 1撤销，其他为结束
                                msg = closedApplication.getSendName() + "撤销申请";
                            } else {
                                msg = closedApplication.getSendName() + "结束申请";
                            }
                            // Both screens are told to remove the application: the auth centre by
                            // type, creation time and sender, and the person list by process id
                            // together with the recall value.
                            ActAuthCenter.showDataMinus(closedApplication.getType(), // 类型
                                    closedApplication.getCreatTime(), // 创建时间
                                    closedApplication.getSendId()); // 申请人ID
                            ActAuthPersonList.showDataMinusList(closedApplication.getProcessId(), // 流程
                                    // id
                                    closedApplication.getIsRecall());
                        }
                        SystemEnv.setNewAU(true); // 设置有新通知
                        MainFragment.refreshGrid();
                        break;
                    // The class pushes from here on share one pattern: parse a ClassRequest, build
                    // the text, store the content with saveDb, then write the shared class row
                    // with showInHome.
                    case 5101: // 请求加入班级待处理消息推送
                        ClassRequest classRequest = GsonUtil.deser(data, ClassRequest.class);
                        if (classRequest == null || classRequest.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassMsg = classRequest.getContent();
                        if (pushClassMsg == null) {
                            break;
                        }
                        // No type is assigned in this branch, so the notification type stays 5101
                        // from the push type.
                        msg = pushClassMsg.getFromName() + "请求加入" + pushClassMsg.getSchoolName() + pushClassMsg.getClassName();
                        // saveDb stores a reformatted send time on the content, while showInHome
                        // below still receives the envelope's raw send time.
                        saveDb(classRequest);
                        // Always type 5101, whatever the push type, so every class push overwrites
                        // the same home row.
                        showInHome(CLASS_PUSH, 5101, classRequest.getSendTime(), msg);
                        break;
                    case 5102: // 同意加入班级推送
                        ClassRequest requestAccept = GsonUtil.deser(data, ClassRequest.class);
                        // The acceptance is notified under type 5101, the same as the request it
                        // answers.
                        type = 5101;
                        if (requestAccept == null || requestAccept.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassAccept = requestAccept.getContent();
                        if (pushClassAccept == null) {
                            break;
                        }
                        msg = TextUtil.getUnNullString(pushClassAccept.getAgreeName(), "") + "同意您加入" + pushClassAccept.getSchoolName() + pushClassAccept.getClassName();
                        saveDb(requestAccept);
                        showInHome(CLASS_PUSH, 5101, requestAccept.getSendTime(), msg);
                        break;
                    case 5103: // 拒绝加入班级推送
                        ClassRequest refuse = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (refuse == null || refuse.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassRefuse = refuse.getContent();
                        if (pushClassRefuse == null) {
                            break;
                        }
                        msg = TextUtil.getUnNullString(pushClassRefuse.getAgreeName(), "") + "拒绝您加入" + pushClassRefuse.getSchoolName() + pushClassRefuse.getClassName();
                        saveDb(refuse);
                        showInHome(CLASS_PUSH, 5101, refuse.getSendTime(), msg);
                        break;
                    case 5201: // 班级邀请待处理消息推送
                        ClassRequest join = GsonUtil.deser(data, ClassRequest.class);
                        // The invitation pushes 5201 to 5203 keep their own notification types,
                        // yet their home row is still the shared 5101 row.
                        type = 5201;
                        if (join == null || join.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassJoin = join.getContent();
                        if (pushClassJoin == null) {
                            break;
                        }
                        msg = pushClassJoin.getFromName() + "邀请您加入" + pushClassJoin.getSchoolName() + pushClassJoin.getClassName();
                        saveDb(join);
                        showInHome(CLASS_PUSH, 5101, join.getSendTime(), msg);
                        break;
                    case 5202: // 同意班级邀请推送
                        ClassRequest accept = GsonUtil.deser(data, ClassRequest.class);
                        type = 5202;
                        if (accept == null || accept.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassAgree = accept.getContent();
                        if (pushClassAgree == null) {
                            break;
                        }
                        // The agree name is concatenated directly here, without the
                        // getUnNullString default used in the neighbouring branches.
                        msg = pushClassAgree.getAgreeName() + "同意了您的邀请";
                        saveDb(accept);
                        showInHome(CLASS_PUSH, 5101, accept.getSendTime(), msg);
                        // saveDb has already refreshed this list once; it is refreshed again after
                        // the home row is written.
                        ActClassRequestList.showData();
                        break;
                    case 5203: // 拒绝班级邀请推送
                        ClassRequest joinRefuse = GsonUtil.deser(data, ClassRequest.class);
                        type = 5203;
                        if (joinRefuse == null || joinRefuse.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassJoinRefuse = joinRefuse.getContent();
                        if (pushClassJoinRefuse == null) {
                            break;
                        }
                        msg = TextUtil.getUnNullString(pushClassJoinRefuse.getAgreeName(), "") + "拒绝了您的邀请";
                        saveDb(joinRefuse);
                        showInHome(CLASS_PUSH, 5101, joinRefuse.getSendTime(), msg);
                        break;
                    case 5401: // 退出班级待处理消息推送
                        ClassRequest exitClass = GsonUtil.deser(data, ClassRequest.class);
                        // Exit requests and their answers are all notified under type 5101.
                        type = 5101;
                        if (exitClass == null || exitClass.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassExitClass = exitClass.getContent();
                        if (pushClassExitClass == null) {
                            break;
                        }
                        msg = pushClassExitClass.getFromName() + "申请退出" + pushClassExitClass.getSchoolName() + pushClassExitClass.getClassName();
                        saveDb(exitClass);
                        showInHome(CLASS_PUSH, 5101, exitClass.getSendTime(), msg);
                        break;
                    case 5402: // 同意退出班级推送
                        ClassRequest exitAccept = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (exitAccept == null || exitAccept.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassExitAccept = exitAccept.getContent();
                        if (pushClassExitAccept == null) {
                            break;
                        }
                        msg = TextUtil.getUnNullString(pushClassExitAccept.getAgreeName(), "") + "同意您退出" + pushClassExitAccept.getSchoolName() + pushClassExitAccept.getClassName();
                        saveDb(exitAccept);
                        showInHome(CLASS_PUSH, 5101, exitAccept.getSendTime(), msg);
                        break;
                    case 5403: // 拒绝退出班级推送
                        ClassRequest exitRefuse = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (exitRefuse == null || exitRefuse.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassExitRefuse = exitRefuse.getContent();
                        if (pushClassExitRefuse == null) {
                            break;
                        }
                        msg = TextUtil.getUnNullString(pushClassExitRefuse.getAgreeName(), "") + "拒绝您退出" + pushClassExitRefuse.getSchoolName() + pushClassExitRefuse.getClassName();
                        saveDb(exitRefuse);
                        showInHome(CLASS_PUSH, 5101, exitRefuse.getSendTime(), msg);
                        break;
                    case 5501: // 被移出班级推送
                        ClassRequest shotClass = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (shotClass == null || shotClass.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassShot = shotClass.getContent();
                        if (pushClassShot == null) {
                            break;
                        }
                        // The text names the member who removed the user, falling back to an empty
                        // name.
                        msg = TextUtil.getUnNullString(pushClassShot.getFromName(), "") + "将您移出" + pushClassShot.getSchoolName() + pushClassShot.getClassName();
                        saveDb(shotClass);
                        showInHome(CLASS_PUSH, 5101, shotClass.getSendTime(), msg);
                        break;
                    case 5601: // 设为班主任推送
                        ClassRequest setTeacher = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (setTeacher == null || setTeacher.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassSetTeacher = setTeacher.getContent();
                        if (pushClassSetTeacher == null) {
                            break;
                        }
                        // The role pushes carry no sender name; their text is built from the
                        // school and class names alone.
                        msg = "您已成为" + pushClassSetTeacher.getSchoolName() + pushClassSetTeacher.getClassName() + "的班主任";
                        saveDb(setTeacher);
                        showInHome(CLASS_PUSH, 5101, setTeacher.getSendTime(), msg);
                        break;
                    case 5602: // 设为管理员推送
                        ClassRequest setManager = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (setManager == null || setManager.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassSetManager = setManager.getContent();
                        if (pushClassSetManager == null) {
                            break;
                        }
                        msg = "您已成为" + pushClassSetManager.getSchoolName() + pushClassSetManager.getClassName() + "的管理员";
                        saveDb(setManager);
                        showInHome(CLASS_PUSH, 5101, setManager.getSendTime(), msg);
                        break;
                    case 5603: // 取消管理员推送
                        ClassRequest cancelManager = GsonUtil.deser(data, ClassRequest.class);
                        type = 5101;
                        if (cancelManager == null || cancelManager.getContent() == null) {
                            break actionSwitch;
                        }
                        PushClassMsg pushClassCancelManager = cancelManager.getContent();
                        if (pushClassCancelManager == null) {
                            break;
                        }
                        msg = "您已被取消" + pushClassCancelManager.getSchoolName() + pushClassCancelManager.getClassName() + "的管理员";
                        saveDb(cancelManager);
                        showInHome(CLASS_PUSH, 5101, cancelManager.getSendTime(), msg);
                        break;
                }
                // Reached by every payload branch that did not use break actionSwitch. The header
                // title is passed twice, so class pushes are notified with the server's title, not
                // CLASS_PUSH.
                notifier.notify(title, msg, title, type);
                break;
            case 10002:
                // Client-id broadcast: the id is stored in SystemEnv for later use and no
                // notification is shown.
                String cid = bundle.getString("clientid");
                SystemEnv.setCID(cid);
                Log.d("PushDemoReceiver", "个推CID:" + cid);
                break;

            default:
                break;
        }
    }

    /**
     * Upserts one home row keyed only by type: an existing row of that type is overwritten,
     * otherwise a new one is inserted, and MainFragment is refreshed afterwards. newNum is always
     * reset to 1 rather than added to, so three class pushes in a row still leave a single row
     * with newNum 1 and the latest text and send time.
     */
    private void showInHome(String title, int type, String sendTime, String msg) {
        HomeMsg homeMsgClass = new HomeMsg();
        homeMsgClass.setTitle(title);
        homeMsgClass.setType(type);
        homeMsgClass.setSendTime(sendTime);
        homeMsgClass.setNewNum(1);
        homeMsgClass.setMsg(msg);
        HomeMsg homeMsgClassLocal = HomeMsgDao.getByType(type);
        if (homeMsgClassLocal == null) {
            HomeMsgDao.insert(homeMsgClass);
        } else {
            HomeMsgDao.upDateByType(homeMsgClass);
        }
        MainFragment.refreshData();
    }

    /**
     * Stores a class push for the request list. The content's send time is rewritten from the
     * envelope's send time through DateUtil.getCommonFormatDate with the YYYYMMDDHHMMSS pattern,
     * which changes the caller's object before it is saved. The row is saved through a new
     * PushClassDao built on the context field, the request list is refreshed, and an
     * ACTION_REFRESH_CLASS broadcast is sent. Needs context to have been assigned by onReceive
     * first.
     */
    private void saveDb(ClassRequest request) {
        PushClassMsg pushClassMsg = request.getContent();
        pushClassMsg.setSendTime(DateUtil.getCommonFormatDate(request.getSendTime(), DateUtil.YYYYMMDDHHMMSS));
        PushClassDao mPushClassDao = new PushClassDao(context);
        mPushClassDao.saveMessage(pushClassMsg);
        ActClassRequestList.showData();
        // The broadcast carries only the action string and no extras, so any receiver for it must
        // reload its class data on its own.
        Intent intent = new Intent("ACTION_REFRESH_CLASS");
        context.sendBroadcast(intent);
    }

}
