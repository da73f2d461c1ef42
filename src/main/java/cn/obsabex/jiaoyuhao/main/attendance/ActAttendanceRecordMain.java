/*
 * Shows the logged-in user's attendance list, loaded page by page from the server, with two row
 * layouts: user type 2 gets per-class roll-call rows with counts and a progress badge, and every
 * other type gets per-teacher sign-in rows. onResume starts a pull refresh, the list's refresh
 * callbacks call btnClick, and its response fills the adapter. The adapter and list view are
 * static so that showDataStudent and showDataTeacher can update the screen from outside an
 * instance; onDestroy lets them go, so that they do not keep the screen alive. The static lng/lat
 * hold the last known location, and roll-call and sign requests need both to be nonzero.
 */
package cn.obsabex.jiaoyuhao.main.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.AttendanceRecord;
import cn.obsabex.entity.ResultVo;
import cn.obsabex.jiaoyuhao.ActModuleBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.jiaoyuhao.SystemConst;
import cn.obsabex.jiaoyuhao.contact.ActClassInfo;
import cn.obsabex.jiaoyuhao.contact.ActClassSearch;
import cn.obsabex.jiaoyuhao.contact.ActContactFriendDetail;
import cn.obsabex.jiaoyuhao.contact.ActCreateClass;
import cn.obsabex.util.DateUtil;
import cn.obsabex.util.DialogUtil;
import cn.obsabex.util.GsonUtil;
import cn.obsabex.util.ImageLoaderUtil;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.URL;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;
import cn.obsabex.widget.RefreshListView.OnRefreshListener;

import com.android.volley.Request.Method;
import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**  
 *  考勤主界面
 * */
public class ActAttendanceRecordMain extends ActModuleBase implements OnClickListener{
	/**
	 * Static so the static showDataStudent/showDataTeacher can reach it; it is null until initUI
	 * runs and after onDestroy, and both methods return early in that case.
	 */
	private static AttendanceRecordListAdapter adapter;
	/**
	 * Static for the same reason as the adapter and set in initUI; refreshView and the network
	 * callbacks also read it directly.
	 */
	private static RefreshListView lv;       
	/**头部刷新时请求的页码*/
	private int pager = 1;
	/**每页条数*/
	private int pageSize = 20;
	/**当前已加载的页码*/
	private int currentPager = 0;
	private TextView txtBack;
	private Button btnReport;
	/**课程表为空时显示界面*/
	private LinearLayout layoutBitmap;
	/**创建班级*/
	private TextView txtCreateClass; 
	/**文字 和*/
	private TextView txtAnd; 
	/**添加班级*/
	private TextView txtAddClass;
	/** 百度定位用到的经纬度 */
	public static double lng,lat;
	/**
	 * Time in milliseconds of the last successful list response; refreshView subtracts it from the
	 * current time to shorten the roll-call ring's remaining repeats.
	 */
	private long currentTime;
	@Override
	protected int getLayoutId() {
		return R.layout.attendance_record_main;
	}

	@Override
	protected void initUI() {
		super.initUI();
		txtBack = (TextView) findViewById(R.id.txt_back);
		btnReport = (Button)findViewById(R.id.btn_report);
		layoutBitmap = (LinearLayout)findViewById(R.id.layout_bitmap);
		txtCreateClass = (TextView)findViewById(R.id.txt_create_class);
		txtAnd = (TextView)findViewById(R.id.txt_and);
		txtAddClass = (TextView)findViewById(R.id.txt_add_class);
		// Paint.setFlags replaces every paint flag with the underline flag alone, which is why
		// antialiasing is turned back on in the next line; the same two steps are repeated for the
		// add-class link.
		txtCreateClass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtCreateClass.getPaint().setAntiAlias(true);
		txtAddClass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtAddClass.getPaint().setAntiAlias(true);
		txtBack.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		txtCreateClass.setOnClickListener(this);
		txtAddClass.setOnClickListener(this);
		// Seeded from App's coordinates so roll call and signing can work before this screen's own
		// location callback arrives; a value of 0.0 counts as "no location" in every request
		// guard.
		lng=App.lng;
		lat=App.lat;
		lv = (RefreshListView) findViewById(R.id.lv);
		// A head refresh reloads page 1, which clears the list; a foot refresh appends the page
		// after the last one loaded. Both go through btnClick.
		lv.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeadRefresh() {
				btnClick(pager,pageSize);
			}

			@Override
			public void onFootRefresh() {
				btnClick(currentPager + 1,pageSize);
			}
		});
		adapter = new AttendanceRecordListAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list view's own adapter using the position that the
				// list view reports.
				AttendanceRecord item = (AttendanceRecord) parent.getAdapter().getItem(position);
				//老师/班主任进入点名界面，学生进入老师个人界面
				if (2 == getLoginUser().getUserType()) {
					Intent intent = new Intent();
					intent.setClass(ActAttendanceRecordMain.this, ActAttendanceRecordClassList.class);
					intent.putExtra("checkId", item.getCheckId());
					intent.putExtra("classId", item.getClassId());
					startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.setClass(ActAttendanceRecordMain.this, ActContactFriendDetail.class);
					intent.putExtra("key", item.getTeacherId());
					intent.putExtra("type","3");//type=3老师个人信息
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes to the front, a pull refresh starts after 500 ms; it fires
		// onHeadRefresh, so the whole list is reloaded from page 1.
		lv.doPullRefreshing(500L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		lv = null;
	}

	/**
	 * 加载考勤列表
	 */
	public void btnClick(final int pageNo,int pageSize) {
		// Any user type other than 2 is sent to the server as 1, so the request only ever carries
		// 1 or 2.
		int userType;
		if (2 != getLoginUser().getUserType()) {
			userType = 1;//1学生2老师
		}else {
			userType =getLoginUser().getUserType(); 
		}
		VolleyUtils.requestService(Method.POST,SystemConst.getAttendanceMainUrl() , URL.getAttendanceMainParams(userType, pageNo,pageSize),
				new ResultListenerImpl(this) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println(result);
				// An answer that comes after the screen is gone finds no list.
				if (lv == null) {
					return;
				}
				// The refresh indicator is stopped before the body is parsed, so it also ends when
				// parsing fails or the server returns an error code.
				lv.onRefreshComplete();
				// Taken before the adapter is notified, so every row bound from this response
				// measures its countdown from the same starting point.
				currentTime = System.currentTimeMillis();
				AttendanceRecordResult resultVo = GsonUtil.deser(result, AttendanceRecordResult.class);
				if (resultVo == null) {
					doToast("错误：返回值解析出错");
				}else if (resultVo.getResultCode() == 0) {
					currentPager = pageNo;
					// Page 1 empties the adapter and sets it on the list again, so a head refresh
					// replaces the rows; later pages append.
					if (pageNo == 1) {
						adapter.clearListData();
						lv.setAdapter(adapter);
					}
					List<AttendanceRecord> list = resultVo.getList();
					// Rows show the list again; an empty or missing first page hides the list and
					// shows the empty-state layout, while an empty later page keeps the rows loaded.
					// Teachers see the create and add class links, while others see only the add
					// link.
					if (list != null && list.size() > 0) {
						adapter.addListData(list);
						layoutBitmap.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}else if (pageNo == 1) {
						//课程表为空时显示界面
						layoutBitmap.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						if (2 == getLoginUser().getUserType()) {
							txtCreateClass.setVisibility(View.VISIBLE);
							txtAnd.setVisibility(View.VISIBLE);
							txtAddClass.setVisibility(View.VISIBLE);
						}else {
							txtCreateClass.setVisibility(View.GONE);
							txtAnd.setVisibility(View.GONE);
							txtAddClass.setVisibility(View.VISIBLE);
						}
					}
					adapter.notifyDataSetChanged();
					// When the server reports no next page, the list is marked fully loaded.
					if (!resultVo.isHasNextPage()) {
						lv.setLoadingAll(true);
					}

				}else {
					doToast(resultVo.getResultMsg());
				}
			}

			@Override
			public void onError() {
				super.onError();
				// On failure only the refresh indicator is stopped; currentPager and the rows are
				// left as they were.
				if (lv != null) {
					lv.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * 老师点名
	 */
	public void btnTeacherRollCall(final String classId) {
		if (lat != 0.0 && lng != 0.0) {
			VolleyUtils.requestService(Method.POST,SystemConst.getAttendanceTeacherRollCallUrl() , URL.getAttendanceTeacherRollCallParams(classId, lng, lat),
					new ResultListenerImpl(mActivity) {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					System.out.println(result);
					if (adapter == null) {
						return;
					}
					AttendanceRecordResult resultVo = GsonUtil.deser(result, AttendanceRecordResult.class);
					if (resultVo == null) {
						doToast("错误：返回值解析出错");
					}else if(resultVo.getResultCode() == 0) {
						List<AttendanceRecord> list = resultVo.getList();
						if (list != null && list.size() > 0) {
							//根据班级ID设值
							List<AttendanceRecord> adapterRecords = adapter.getListData();
							for (AttendanceRecord attendanceRecord : adapterRecords) {
								if (attendanceRecord.getClassId().equals(classId)) {
									attendanceRecord.setCheckId(list.get(0).getCheckId());
									attendanceRecord.setCheckDuration(list.get(0).getCheckDuration());
									attendanceRecord.setStartTime(list.get(0).getStartTime());
									attendanceRecord.setRealBeNum("0");
									// Both counts must be integer strings, because
									// Integer.parseInt throws on anything else. Example: 30
									// expected and 5 on leave gives leave "5" and absent "25"; 30
									// expected and 40 on leave gives leave "30" and absent "0".
									int shouldBe = Integer.parseInt(attendanceRecord.getShouldBeNum());
									int leave =Integer.parseInt(list.get(0).getLeaveNum());
									//请假人数超过应到时按应到计，未到为0
									if (shouldBe < leave) {
										attendanceRecord.setLeaveNum(attendanceRecord.getShouldBeNum());
										attendanceRecord.setLackNum("0");
									}else {
										int lack = shouldBe - leave;
										attendanceRecord.setLeaveNum(list.get(0).getLeaveNum());
										attendanceRecord.setLackNum(lack+"");
									}
									// Only the first row with a matching classId is updated.
									break;
								}
							}
							adapter.clearListData();
							adapter.addListData(adapterRecords);
						}
						// Notifies on any success code, even when no record came back; rebinding a
						// row whose checkDuration is now nonzero switches it to the countdown
						// display.
						adapter.notifyDataSetChanged();
						if (!resultVo.isHasNextPage()) {
							lv.setLoadingAll(true);
						}
					}else {
						// Every nonzero result code is handled as "class has no members";
						// confirming opens the class info screen, with this classId passed as
						// classUuid.
						DialogUtil.confirmIosDialog(mActivity, "提示", "班级无成员，请添加成员！", "确定", "取消", new DialogUtil.DialogSelectListener() {

							@Override
							public void yes(String editTextContent) {
								//进入班级信息界面添加成员
								Intent intent = new Intent();
								intent.setClass(ActAttendanceRecordMain.this, ActClassInfo.class);
								intent.putExtra("classUuid", classId);
								startActivity(intent);
							}
							
							@Override
							public void onDismiss() {
							}
							
							@Override
							public void no() {
							}
						});
						
					}

				}

				@Override
				public void onError() {
					super.onError();
				}
			});
		}else {
			doToast("无法获取到位置信息，请打开位置服务！");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		// The report tab opens the teacher filter for user type 2 and the student filter for
		// everyone else.
		case R.id.btn_report://tab报表
			if (2 == getLoginUser().getUserType()) {
				transfer(ActAttendanceReportFilterTeacher.class);//老师
			}else {
				transfer(ActAttendanceReportFilterStudent.class);//学生
			}
			break;
		case R.id.txt_create_class:
			transfer(ActCreateClass.class);
			
			break;
		case R.id.txt_add_class:
			transfer(ActClassSearch.class);
		default:
			break;
		}
	}

	/**
	 * An inner class, so rows can call getLoginUser, btnTeacherRollCall and doToast and can read
	 * currentTime and the static location. It declares two view types, but the type depends only
	 * on the logged-in user, so every row in one session uses the same layout.
	 */
	public class AttendanceRecordListAdapter extends ViewHolderListAdapter<AttendanceRecord, AttendanceRecordViewHolder>{
		/**
		 * 学生布局
		 */
		private static final int LAYOUT_STUDENT = 0;
		/**
		 * 班主任、老师布局
		 */
		private static final int LAYOUT_TEACHER = 1;
		/**
		 * 总共布局数量
		 */
		private static final int LAYOUT_NUM = 2;
		private DisplayImageOptions option;
		public AttendanceRecordListAdapter(Context context) {
			super(context);
			option = ImageLoaderUtil.getOption(R.drawable.defalt_header_group);
		}

		@Override
		public int getViewTypeCount() {
			return LAYOUT_NUM;
		}

		@Override
		public int getItemViewType(int position) {
			//老师、班主任2、其他1
			if (2 == getLoginUser().getUserType()) {
				return LAYOUT_TEACHER;
			}else {
				return LAYOUT_STUDENT;
			}
		}

		@Override
		protected void findView(View convertView,AttendanceRecordViewHolder holder,AttendanceRecord item) {
			holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.txtDateTime = (TextView)convertView.findViewById(R.id.txt_date_time);
			holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
			holder.txtSign = (TextView)convertView.findViewById(R.id.txt_sign);
			holder.layoutSignAndRollcall = (LinearLayout)convertView.findViewById(R.id.layout_sign_and_rollcall);
			holder.ivRing = (ImageView)convertView.findViewById(R.id.iv_ring);
			holder.ivRing.setVisibility(View.GONE);
			if (2 == getLoginUser().getUserType()) {
				holder.txtAttendance = (TextView)convertView.findViewById(R.id.txt_attendance);
				holder.txtLeave = (TextView)convertView.findViewById(R.id.txt_leave);
				holder.txtActual = (TextView)convertView.findViewById(R.id.txt_actual);
				holder.txtMissing = (TextView)convertView.findViewById(R.id.txt_missing);
			}
		}

		@Override
		protected View getConvertView(AttendanceRecord item, LayoutInflater mInflater) {
			if (2 == getLoginUser().getUserType()) {
				return mInflater.inflate(R.layout.attendance_record_main_list_teacher_ltem,null);
			}else {
				return mInflater.inflate(R.layout.attendance_record_main_list_student_ltem, null);
			}
		}

		@Override
		protected AttendanceRecordViewHolder getHolder() {
			return new AttendanceRecordViewHolder();
		}

		@Override
		protected void refreshView(int position, final AttendanceRecord item, View convertView,final AttendanceRecordViewHolder holder) {
			if (2 == getLoginUser().getUserType()) {
				// Teacher row: a missing URL or class name becomes an empty string, and each count
				// label is blank when its value is null.
				ImageLoader.getInstance().displayImage(getUnNullString(item.getUrl(),""),holder.ivImage,option);
				holder.txtDateTime.setText(DateUtil.getCommonFormatDate(item.getStartTime(), "MM月dd日 HH:mm"));
				holder.txtName.setText(getUnNullString(item.getClassName(),""));
				holder.txtAttendance.setText("应到"+getUnNullString(item.getShouldBeNum(),""));
				if (item.getLeaveNum() != null) {
					holder.txtLeave.setText("请假"+item.getLeaveNum());
				}else {
					holder.txtLeave.setText("");
				}
				if (item.getRealBeNum() != null) {
					holder.txtActual.setText("实到"+item.getRealBeNum());
				}else {
					holder.txtActual.setText("");
				}
				if (item.getLackNum() != null) {
					holder.txtMissing.setText("未到"+item.getLackNum());
				}else {
					holder.txtMissing.setText("");
				}
				// A nonzero checkDuration means a roll call is running, so the row shows a
				// percentage badge and a ring countdown instead of the roll-call button.
				if (0 != item.getCheckDuration()) {//点名倒计时
					holder.txtSign.setText("");
					holder.txtSign.setBackgroundResource(R.drawable.attendance_sign_teacher_dynamic);
					AnimationDrawable animSign = (AnimationDrawable) holder.txtSign.getBackground();
					animSign.start();
					//计算百分比
					double rate = 0;
					if (item.getRealBeNum()!= null && item.getShouldBeNum()!= null) {
						rate = Double.parseDouble(item.getRealBeNum())/Double.parseDouble(item.getShouldBeNum());
					}
					long percent = Math.round(rate * 100);
					if (percent > 100) {
						percent = 100;
					}
					// Buckets: 0 is plain green, 1–15 is green1, then bands of ten (16–25, 26–35
					// and so on) up to 86–99 for green9, and 100 is yellow.
					if (percent == 0) {
						holder.txtSign.setText(0+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green);
					}else if (percent >0&&percent <16) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green1);
					}else if (percent >15&&percent <26) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green2);
					}else if (percent >25&&percent <36) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green3);
					}else if (percent >35&&percent <46) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green4);
					}
					else if (percent >45&&percent <56) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green5);
					}
					else if (percent >55&&percent <66) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green6);
					}
					else if (percent >65&&percent <76) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green7);
					}
					else if (percent >75&&percent <86) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green8);
					}
					else if (percent >85&&percent <100) {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green9);
					}else {
						holder.txtSign.setText(percent+"%");
						holder.txtSign.setBackgroundResource(R.drawable.icon_sign_yellow);
					}
					holder.ivRing.setBackgroundResource(R.drawable.icon_ring);
					holder.ivRing.setVisibility(View.GONE);
					// As in the idle branch, a click starts a roll call for this row's class, so a
					// reused row never keeps the listener of the class it showed before.
					holder.layoutSignAndRollcall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							btnTeacherRollCall(item.getClassId());
						}
					});
					// One full turn about the view's own center every 500 ms.
					RotateAnimation animation = new RotateAnimation(0f, +360f, Animation.RELATIVE_TO_SELF,  
							0.5f, Animation.RELATIVE_TO_SELF,  
							0.5f);  
					animation.setDuration(500);//设置动画持续时间  
					long pushTime = System.currentTimeMillis();
					// Treats checkDuration as milliseconds: repeats = (duration − time since the
					// last load) / 500. Example: 60000 ms with 2000 ms elapsed gives 116 repeats,
					// about 58 more seconds of spinning.
					animation.setRepeatCount((int) ((item.getCheckDuration() - (pushTime - currentTime))/500));
					animation.setInterpolator(new LinearInterpolator()); 
					holder.ivRing.setAnimation(animation); 
					animation.startNow();
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.ivRing.clearAnimation();
							holder.ivRing.setVisibility(View.GONE);
							holder.txtSign.setText("点名");
							holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green);
						}
					});

				}else {
					holder.txtSign.setText("点名");
					holder.txtSign.setBackgroundResource(R.drawable.icon_sign_green);
					holder.ivRing.clearAnimation();
					holder.ivRing.setVisibility(View.GONE);
					// A click starts a roll call for this row's class.
					holder.layoutSignAndRollcall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//没有点名，开始点名
							btnTeacherRollCall(item.getClassId());
						}
					});

				}
			}else {
				//学生布局
				ImageLoader.getInstance().displayImage(getUnNullString(item.getUrl(),""),holder.ivImage,option);
				// The student row shows a start–end range only when both times are present;
				// otherwise the field is blanked.
				if (item.getStartTime() != null && item.getEndTime() != null) {
					holder.txtDateTime.setText(DateUtil.getCommonFormatDate(item.getStartTime(), "MM月dd日 HH:mm") +"-"+ DateUtil.getCommonFormatDate(item.getEndTime(), "MM月dd日 HH:mm"));
				}else {
					holder.txtDateTime.setText("");
				}
				holder.txtName.setText(getUnNullString(item.getTeacherName(),""));
				// Status "0" means a sign-in is pending. The button is hidden, and if the location
				// is known a sign request is sent during binding itself, so it is sent again on
				// each rebind of such a row.
				if ("0".equals(item.getButtonStatus())) {
					holder.layoutSignAndRollcall.setVisibility(View.GONE);
					if (lat != 0.0 && lng != 0.0) {
						//给服务器传已点名的位置信息,成功更新数据
						VolleyUtils.requestService(Method.POST, SystemConst.getAttendanceStudentSignUrl(), URL.getAttendanceStudentSignParams(item.getCheckId(), lng, lat, 0, 0),
								new ResultListenerImpl(mActivity) {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								System.out.println(result);
								if (adapter == null) {
									return;
								}
								ResultVo<?> resultVo = GsonUtil.deser(result, ResultVo.class);
								if (resultVo == null) {
									doToast("错误：返回值解析出错");
								}else if(resultVo.getResultCode() == 0) {
									//已点名成功后把未点名更改为已点名
									List<AttendanceRecord> list = adapter.getListData();
									// Every pending row is marked signed, not only this one,
									// before the list is notified and rebound.
									for (AttendanceRecord attendanceRecord : list) {
										if ("0".equals(attendanceRecord.getButtonStatus())) {
											attendanceRecord.setButtonStatus("1");
										}
									}
									adapter.clearListData();
									adapter.addListData(list);
									adapter.notifyDataSetChanged();
									lv.setLoadingAll(true);
									// The button is shown again whether the server accepted the
									// sign or not.
									holder.layoutSignAndRollcall.setVisibility(View.VISIBLE);
								}else {
									holder.layoutSignAndRollcall.setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onError() {
								super.onError();
							}
						});
						// A manual tap sends the same sign request for this row's checkId and, on
						// success, plays the sign animation, which ends with the "已签" label.
						holder.layoutSignAndRollcall.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//点名
								if (lat != 0.0 && lng != 0.0) {
									VolleyUtils.requestService(Method.POST, SystemConst.getAttendanceStudentSignUrl(), URL.getAttendanceStudentSignParams(item.getCheckId(), lng, lat, 0, 0),
											new ResultListenerImpl(mActivity) {
										@Override
										public void onSuccess(String result) {
											super.onSuccess(result);
											System.out.println(result);
											ResultVo<?> resultVo = GsonUtil.deser(result, ResultVo.class);
											if (resultVo == null) {
												doToast("错误：返回值解析出错");
											}else if(resultVo.getResultCode() == 0) {
												holder.txtSign.setText("");
												holder.txtSign.setBackgroundResource(R.drawable.attendance_sign_student_dynamic);
												AnimationDrawable animSign = (AnimationDrawable) holder.txtSign.getBackground();
												animSign.start();
												//"戒指"动画
												holder.ivRing.setVisibility(View.GONE);
												holder.ivRing.setBackgroundResource(R.drawable.icon_ring);
												//为戒指加载动画
												Animation operatingAnim = AnimationUtils.loadAnimation(mActivity,
														R.drawable.attendance_sign_ring_rotate);
												operatingAnim.setInterpolator(new LinearInterpolator()); 
												if (operatingAnim != null) {
													holder.ivRing.startAnimation(operatingAnim);
												}
												operatingAnim.setAnimationListener(new AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
													}

													@Override
													public void onAnimationRepeat(Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														holder.ivRing.clearAnimation();
														holder.ivRing.setVisibility(View.GONE);
														holder.txtSign.setText("已签");
													}
												});
											}else {
												doToast(resultVo.getResultMsg());
											}
										}

										@Override
										public void onError() {
											super.onError();
										}
									});
								}else {
									doToast("无法获取到位置信息，请打开位置服务！");
								}

							}
						});

					}else {
						// Without a location the button is shown, but no click listener is
						// attached in this pass.
						holder.layoutSignAndRollcall.setVisibility(View.VISIBLE);
					}
				}else if ("1".equals(item.getButtonStatus())) {
					// Status "1" means already signed: a gray badge with "已签" and no click listener
					// that a reused row may hold. Any other status hides the button.
					holder.layoutSignAndRollcall.setVisibility(View.VISIBLE);
					holder.layoutSignAndRollcall.setOnClickListener(null);
					holder.txtSign.setBackgroundResource(R.drawable.icon_sign_gray);
					holder.txtSign.setText("已签");
				}else {
					holder.layoutSignAndRollcall.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reused row views; the four count fields are filled only for user type 2 and stay null
	 * otherwise.
	 */
	class AttendanceRecordViewHolder{
		private ImageView ivImage;
		private TextView txtDateTime;
		private TextView txtName;
		/**点名/签名*/
		private TextView txtSign;
		/**班主任老师专用*/
		private TextView txtAttendance;//班级必到人数
		private TextView txtLeave;    //班级请假人数
		private TextView txtActual;   //班级实到人数
		private TextView txtMissing;  //班级未到人数
		private LinearLayout layoutSignAndRollcall;
		private ImageView  ivRing;
	}
	/**
	 * Fixes ResultVo's type parameter to AttendanceRecord, so deserializing with this class
	 * literal yields a typed record list.
	 */
	class AttendanceRecordResult extends ResultVo<AttendanceRecord>{
		private static final long serialVersionUID = 221471821688249817L;
	}

	@Override
	protected boolean isEnableBaiduLoc() {
		return super.isEnableBaiduLoc();
	}

	@Override
	protected void receivedLocation(double lng, double lat, BDLocation loc) {
		super.receivedLocation(lng, lat, loc);
		ActAttendanceRecordMain.lng = lng;
		ActAttendanceRecordMain.lat = lat;
	}

	/**
	 * 点名数据变化时更新学生列表
	 * @param checkId
	 * @param buttonStatus(0－点名1－已点名)
	 * @param startTime
	 * @param endTime
	 */
	public static void showDataStudent(String checkId,String teacherId,String buttonStatus,String startTime,String endTime) {
		if (adapter == null || lv == null) {
			return;
		}
		lv.onRefreshComplete();
		List<AttendanceRecord> list =adapter.getListData();
		for (AttendanceRecord attendanceRecord : list) {
			if (attendanceRecord.getTeacherId().equals(teacherId)) {
				attendanceRecord.setCheckId(checkId);
				attendanceRecord.setStartTime(startTime);
				attendanceRecord.setEndTime(endTime);
				if (buttonStatus.equals("0")) {
					attendanceRecord.setButtonStatus("0");
				}else {
					attendanceRecord.setButtonStatus("1");
				}
				break;
			}
		}
		adapter.clearListData();
		adapter.addListData(list);
		adapter.notifyDataSetChanged();
		lv.setLoadingAll(true);
	}
	/**
	 * 点名数据变化时刷新老师列表
	 * @param checkId
	 */
	public static void showDataTeacher(String classId,String checkId) {
		if (adapter == null || lv == null) {
			return;
		}
		lv.doPullRefreshing(500L);
	}
}
