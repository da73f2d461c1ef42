/*
 * Generic envelope for pushed notifications. content carries a payload of type T, while targetid,
 * title, msg, pushType and sendTime describe the message itself. Each subclass in this package
 * only fixes T, so every push kind has its own concrete class. pushType holds one of the int
 * constants below. Nothing here checks that the number matches the subclass or the payload, so
 * readers must branch on it themselves.
 */
package cn.obsabex.entity;

import java.io.Serializable;

/**   
 * 描述：推送封装类 <br>
 *
 */
public class PushMessage <T> implements Serializable {
	private static final long serialVersionUID = -3113982457947168567L;
	/**
	 * Codes are grouped by range: 0-3 general notices, 31-33 friend requests, 1001-1002
	 * attendance, 1101-1103 leave, and 5101-5603 class membership and roles.
	 */
	public static final int PUSH_SYS = 0; //系统通知
	public static final int PUSH_AD = 1; 	//广告
	public static final int PUSH_NEWS = 2;  //新闻
	public static final int PUSH_ONLINE_CLASS = 3;    //在线培训

	public static final int PUSH_ADD_FRIEND = 31; //添加好友
	public static final int PUSH_ADD_FRIEND_REFUSE = 32; //添加好友 拒绝
	public static final int PUSH_ADD_FRIEND_AGREE = 33; //添加好友 同意
	
	public static final int PUSH_STUDENT_SIGN = 1001; //学生签到上报
	public static final int PUSH_TEACHER_ROLL_CALL = 1002; //教师发起点名
	
	
	public static final int PUSH_APPLICANT_APPLY = 1101;	//学生申请请假
	public static final int PUSH_APPROVE = 1102;    //		同意或不同意请假申请
	public static final int PUSH_AUTH_IS_CANCEL = 1103;   //   学生上报销假信息
	
	public static final int PUSH_JOIN_CLASS = 5201;	//加入班级申请
	public static final int PUSH_JOIN_CLASS_ACCEPT = 5202;    //				同意加入班级
	public static final int PUSH_JOIN_CLASS_REFUSE = 5203;   //			拒绝加入班级
	
	public static final int PUSH_EXIT_CLASS = 5401;	//退出班级申请
	public static final int PUSH_EXIT_CLASS_ACCEPT = 5402;    //				同意
	public static final int PUSH_EXIT_CLASS_REFUSE = 5403;   //	拒绝
	
	public static final int PUSH_SHOT_CLASS = 5501; //踢出班级
		
	public static final int PUSH_SET_TEACHER = 5601; //设为老师
	public static final int PUSH_SET_MANAGER = 5602; //设为班主任
	public static final int PUSH_CANCEL_MANAGER = 5603; //解除班主任
	
	public static final int PUSH_ADD_CLASS_ACTIVE = 5101; //班级推荐
	public static final int PUSH_ADD_CLASS_ACCEPT = 5102;//接受班级推荐
	public static final int PUSH_ADD_CLASS_REFURSE = 5103;//拒绝班级推荐
	//消息id
	private String targetid;
	/**
	 * Payload typed per subclass, null until setContent is called.
	 */
	private T content;
	private String msg;
	 //消息标题
    private String title;
	//消息类型
	private int pushType;
	//消息发送时间
	private String sendTime;

	public T getContent() {
		return content;
	}
	public void setContent(T content) {
		this.content = content;
	}
	//消息内容
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	//消息类型
	public int getPushType() {
		return pushType;
	}
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	//消息发送时间
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getTargetid() {
		return targetid;
	}
	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
