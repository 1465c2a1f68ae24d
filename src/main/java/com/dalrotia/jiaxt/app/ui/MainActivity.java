/*
 * Builds the home screen: it picks a layout from the client code and user role, loads a home
 * summary on a worker thread, and fills count badges, principal or teacher figures and an ad
 * carousel from it. Login data is read into fields before the layout is chosen, then views are
 * looked up, any of which may be absent from that layout. Each resume calls initView, whose thread
 * posts the loaded Notice to a main-thread handler that dispatches by role and starts
 * auto-scrolling. The scroll thread sends page positions to changeImgHandler until onPause clears
 * auto. Tab clicks open screens, some gated by msgToParent or disableVideo.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.HomeBordImgAdapter;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.AdImgBean;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.common.UpdateManager;
import com.dalrotia.jiaxt.app.ui.gl.CardRecordListActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseWeeklyList;
import com.dalrotia.jiaxt.app.ui.gl.StudentAttendanceListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSRecordSignListActivity;
import com.dalrotia.jiaxt.app.ui.xg.XGCourseStudentListActivity;
import com.dalrotia.jiaxt.app.ui.xz.BrowserDetailActivity;
import com.dalrotia.jiaxt.app.ui.xz.VideoCampusListActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用主界面
 * 
 */
public class MainActivity extends BaseActivity{
	private AppContext appContext;// 全局Context
	/**
	 * Filled by initMainView; a field stays null when the chosen layout lacks its id, so code that
	 * uses one relies on the role-to-layout match.
	 */
	private TextView companyName,txv_parentMessageCount,
					txv_courseEvalutionCount,txv_teacherMessageCount,
					txv_publicInfoCount,txv_signValue,
					txv_feesValue,txv_costValue,classCountValue,classSumValue,classRateValue,
					attendanceRateValue,attendanceSumValue,attendanceCountValue,evalutionCountValue,evalutionSumValue,evalutionRateValue;
	
	/**
	 * Only checked for presence in initPrincipalView; its click is routed through onMainTabClick
	 * to toThisDay.
	 */
	private Button txv_dateValue;
	/**
	 * Set when the server answers with error code -100; onBaseReceiver then reloads once after a
	 * LOGIN broadcast and clears it.
	 */
	private boolean isGet = false;
	/**
	 * Non-null once a scroll thread has been started; startAutoScroll makes a new thread only
	 * while this is null, and onPause nulls it.
	 */
	private Thread autoRunThread = null;
	 private static final int CURRENT_ITEM=500;   //广告轮播的起始（重置）位置
	 private static final int SCROLL=111;         //定义自动滚动消息标识
	 private List<AdImgBean> adImgBeanList = new ArrayList<AdImgBean>();
	 private HomeBordImgAdapter homeBordImgAdapter = null;
	 private	LinearLayout ll_point;          //imageview容器
	 private	ProgressBar mProgressbar;
	 private	ViewPager mViewPager;             //主页的广告
	 private	PageChangeListener pageChangeListener = null;    //页面改变监听器
	 private	ArrayList<ImageView> dotsImageViews;        //存放点视图数组
	 private	ArrayList<View> adImgArrayList;                //存放广告图片视图数组

	 /**
	  * Fixed when the activity is created; toNextDay never moves date past this day.
	  */
	 private	Date nowdate = new Date();
	 /**
	  * The principal's selected day, moved by the arrow buttons and sent with the principal home
	  * request and report URLs.
	  */
	 private	Date date = new Date();
	 
	private TextView txv_dateData = null;
	private User user = null; 
	/**
	 * Stays 0 without login info; it is placed in the report URLs.
	 */
	private int uid = 0;
	private String role = null;
	private String hostUrl;
	private String disableVideo = null;
	/**
	 * Loop condition of the scroll thread: set true in onResume, false in onPause.
	 */
	private boolean auto = true;
	private String showType = null;
	private int msgToParent = 1;//是否允许发送留言（0 不发送，1发送）
	private String clientCode=null;//当前机构编码
	private String clientName=null;//当前机构机构名称
	/**
	 * Maps role to a home layout filler. A null or non-numeric role leaves userRole at 0 and falls
	 * to the student home. Example: "1024" gives the principal home, "4" the teacher home, "16"
	 * the XG home, and "1", "2" or "7" the student home.
	 */
	private void initNoticeByUser(Notice notice) {
		int userRole = 0;
		try {
			if(role!=null){
				userRole = Integer.parseInt(role);
			}
		} catch (Exception e) { 
		}
		switch (userRole) {
		case 1024:
			initPrincipalHome(notice);
			break;
		case 4:
			initTeacherHome(notice);
			break;
		case 1:
		case 2:
			initStudentHome(notice);
			break;
		case 16://学管师
			initXGSHome(notice);
			break;
		default:
			initStudentHome(notice);
			break;
		}
	}
	
	/**
	 * The principal home fills its own figures and only the public-info badge; the teacher home
	 * adds class, evaluation and attendance figures to the badges.
	 */
	private void initPrincipalHome(Notice notice) {
		initPrincipalCount(notice);
		initViewPager(notice);
	}
	private void initTeacherHome(Notice notice) {
		initCount(notice);
		initTeacherCount(notice);
		initViewPager(notice);
	}
	private void initXGSHome(Notice notice) {
		initCount(notice);
		initViewPager(notice);
	}
	
	private void initStudentHome(Notice notice) {
		initCount(notice);
		initViewPager(notice);
	}
	
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because getContentViewId reads clientCode and role set
		// here; initMainView follows setContentView so findViewById can find the layout's views.
		initProperty();
		setContentView(getContentViewId());
		super.onCreate(savedInstanceState);
		initMainView();
	}
	
	private void initProperty(){
		this.appContext =  (AppContext) this.getApplication();
		clientCode=appContext.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE);
		clientName=appContext.getProperty(AppConfig.CURREN_CLIENT_HOST);
		this.user = this.appContext.getLoginInfo();
		// Base of the report URLs built in onMainTabClick.
		hostUrl = URLs.getInstance().URL_API_HOST;
		// With no login info, role and showType stay null and msgToParent stays 1, so the student
		// home is shown and messaging stays enabled.
		if (user != null) {
			uid = user.getcId();
			showType = user.getcShowType();
			role = user.getcUserRole();
			disableVideo = user.getDisableVideo();
			// For role "2" the per-user message setting is ignored and msgToParent keeps its default
			// of 1.
			if(!"2".equals(user.getcUserRole())){
				msgToParent = user.getMessageToParent();
			}
		}		
	}
	/**
	 * Checked in order, first match wins: the GL test uses clientCode, so a GL client gets the GL
	 * layout whatever its role; the other tests use role only.
	 */
	private int getContentViewId(){
		if(StringUtils.isGLClient(clientCode))
			return R.layout.activity_main_gl;
		else if(StringUtils.isXZClient(role))
			return R.layout.activity_main_xz;
		else if(StringUtils.isXGClient(role))
			return R.layout.activity_main_xg;
		else if(StringUtils.isJSClient(role))
			return R.layout.activity_main_js;
		else
			return R.layout.activity_main;
	}
 
	@Override
    public void onResume() {  
		// Any exception here skips the remaining steps, initView included, but super.onResume
		// still runs after the catch.
		try {
	        if(appContext.isCheckUp()){
	        	UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	        }
	        companyName.setText(clientName);
			// Re-enables scrolling after onPause, so the next successful load starts a new scroll
			// thread.
			auto = true;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
    } 
	private void initMainView(){ 
		try {
			/*更新通知*/
			txv_publicInfoCount=(TextView)findViewById(R.id.main_publicInfoCount);
			txv_courseEvalutionCount=(TextView)findViewById(R.id.main_courseEvalutionCount);
			txv_teacherMessageCount=(TextView)findViewById(R.id.main_teacherMessageCount);
			txv_parentMessageCount=(TextView)findViewById(R.id.main_parentMessageCount);
			/*校长首页*/
			txv_dateData=(TextView)findViewById(R.id.main_date_data);
			txv_dateValue=(Button)findViewById(R.id.main_date_value);
			txv_signValue=(TextView)findViewById(R.id.sign_value);
			txv_feesValue=(TextView)findViewById(R.id.fees_value);
			txv_costValue=(TextView)findViewById(R.id.cost_value);
			classCountValue=(TextView)findViewById(R.id.class_count_value);
			evalutionCountValue=(TextView)findViewById(R.id.evalution_count_value);
			attendanceCountValue=(TextView)findViewById(R.id.attendance_count_value);
			classSumValue=(TextView)findViewById(R.id.class_sum_value);
			classRateValue=(TextView)findViewById(R.id.class_rate_value);
			evalutionSumValue=(TextView)findViewById(R.id.evalution_sum_value);
			attendanceSumValue=(TextView)findViewById(R.id.attendance_sum_value);
			evalutionRateValue=(TextView)findViewById(R.id.evalution_rate_value);
			attendanceRateValue=(TextView)findViewById(R.id.attendance_rate_value);
			// With showType "0" the student message tile becomes a class-hours tile with its
			// subtitle hidden, but only when all three views exist in the layout.
			if(showType!=null && showType.equals("0")){
				ImageView student_msg_icon=(ImageView)findViewById(R.id.student_msg_icon);
				TextView stu_msg=(TextView)findViewById(R.id.stu_msg);
				TextView stu_msg_tv=(TextView)findViewById(R.id.stu_msg_tv);
				if(student_msg_icon!=null && stu_msg!=null && stu_msg_tv!=null){
					student_msg_icon.setImageResource(R.drawable.class_icon);
					stu_msg.setText("课时信息");
					stu_msg_tv.setVisibility(View.GONE);
				}
			}
			
			/*共有*/
			companyName = (TextView)findViewById(R.id.company);
			mProgressbar = (ProgressBar)findViewById(R.id.head_progress);
			mViewPager = (ViewPager)findViewById(R.id.homeBordImgPager);
			ll_point = (LinearLayout)findViewById(R.id.ll_point);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@SuppressLint("HandlerLeak")
	private void initView() {
		// Shown until the handler receives any message, success or failure.
		mProgressbar.setVisibility(ProgressBar.VISIBLE);
		// Created on the main thread per call, so handleMessage runs there and may touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(ProgressBar.GONE);
				// what 1 carries a valid Notice; any exception while filling views is printed and
				// swallowed.
				if (msg.what == 1) {
					try {
						Notice notice = (Notice) msg.obj;
						initNoticeByUser(notice);
						// Not after onPause: that stopped the scrolling until the next resume.
						if (auto)
							startAutoScroll();
					} catch (Exception e) {
						e.printStackTrace();  
					}

				} else if (msg.what == 0) {
					// Also reached when getHomeByUser returns null, since msg.what then keeps its
					// default of 0 and msg.obj stays null.
					UIHelper.ToastMessage(MainActivity.this, "获取失败" + msg.obj);
				} else if (msg.what == -100) {
					// Error code -100 only records isGet, so a later LOGIN broadcast triggers a
					// reload.
					try {
						isGet = true;
					} catch (Exception e) {

					}
				} else if (msg.what == -1) {

				} else if (msg.what == SCROLL) {
					Log.i("msg.arg1",msg.arg1+"");
				}
			}
		};

		// 异步加载首页数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Notice notice = getHomeByUser(appContext);
					if (notice != null) {
						Result res = notice.getValidate();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = notice;
						} else {
							if (res.getErrorCode() == -100) {
								msg.what = -100;
								msg.obj = res.getErrorMessage();
							} else {
								msg.what = 0;
								msg.obj = res.getErrorMessage();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;

				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Principals get the summary for the selected date, teachers a teacher summary, and every
	 * other role, XG included, the general home.
	 */
	private Notice getHomeByUser(AppContext ac) throws AppException{

		if(StringUtils.isXZClient(role)){
			return  ApiClient.getPrincipalHome(ac ,StringUtils.DateToString(date));
		}else if(StringUtils.isJSClient(role)){
			return  ApiClient.getTeacherHome(ac);
		}
		 return ApiClient.getHome(ac);
	}
	
	/**
	 * Only relabels the date line with the day of date; nothing happens unless both date views
	 * exist.
	 */
	private void initPrincipalView(){
		if(this.txv_dateValue!=null && this.txv_dateData!=null){
			this.txv_dateData.setText(StringUtils.getThisDay(date) + "日概况");
		}
	}

	
	/**
	 * The loop waits 30 × 150 ms = 4.5 s, restarting the count while the pager is touched, then
	 * advances mPosition and sends it as the message code. Example: mPosition 1000 becomes 1001,
	 * is reset to 500, and the handler then rebinds the adapter at page 500. The lock on
	 * mViewPager is held for the whole loop, and after auto turns false the thread finishes its
	 * current wait and sends one more position before exiting.
	 */
	private void startAutoScroll(){
		if(autoRunThread==null){
			autoRunThread = new Thread(new Runnable() {
				public void run() {
					synchronized (mViewPager) {
						while (auto) {
							int i = 0;
							while (i < 30) {//循环30次,每次循环睡眠150ms,一共 是4.5s
								i++;
								try {
									Thread.sleep(150);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(mOnTouch){//触摸图片时重新计时
									i = 0;
								}
							}
							mPosition++;
							if(mPosition>1000){
								mPosition = CURRENT_ITEM;
							}
							changeImgHandler.sendEmptyMessage(mPosition);
						}
					}
				}
			});
			autoRunThread.start();
		}
	}
 
	@Override
    protected void onPause() {
		// Clearing auto ends the loop at its next check; nulling the thread lets the next load
		// start a fresh one.
		auto = false; 
	    autoRunThread = null;
        super.onPause();
    }
    
	
	/**
	 * One empty FIT_XY ImageView per ad bean, then one dot each, so view count, dot count and bean
	 * count stay equal.
	 */
	void initPagerViewerChild(){
		adImgArrayList = new ArrayList<View>();
		ImageView imageView = null;
		for(int i = 0;i < adImgBeanList.size();i++){
			imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			adImgArrayList.add(imageView);
		}
		initPoint();
	}
	
    void initPoint(){ 
		dotsImageViews = new ArrayList<ImageView>();
		// Cleared first so a rebuild does not append a second row of dots.
		ll_point.removeAllViews();
		for(int i = 0;i < adImgBeanList.size();i++){
			// imageview来显示点
			ImageView point = new ImageView(this);
			point.setBackgroundResource(R.drawable.indicator);
			/*
			 * LinearLayout.LayoutParams
			 * 布局参数的定义是根据ll_point这个linearlayout， 定义的布局参数是一个实例，如果两个里面的控件共用一个布局参数的实例，
			 * 那么控件就会共用一个点，这样就出现问题
			 */
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Margins are in pixels, 10 on each side of every dot.
			params.leftMargin = 10;
			params.rightMargin = 10;
	 		ll_point.addView(point, params);
			dotsImageViews.add(point);  //把点加入到点视图数组中
		}
	 
    }
    
	//绘制未选中和选中圆点
	private void draw_Point(int index){ 
		// Resets all dots before highlighting one; index must be below the dot count, which
		// callers ensure with position % size. Example: page 501 with 3 ads highlights dot 0.
		for(int i = 0;i < dotsImageViews.size();i++){
			dotsImageViews.get(i).setImageResource(R.drawable.indicator);
		}
 		dotsImageViews.get(index).setImageResource(R.drawable.indicator_focused);
 	}
    @SuppressLint("HandlerLeak")
	private Handler changeImgHandler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			try {
				
				// Before the carousel is built adImgArrayList is null, and the resulting exception
				// is swallowed by the catch below.
				int listSize = adImgArrayList.size();
				// Position 500, sent after wrapping past 1000, rebinds the adapter and jumps there
				// without animation; other positions scroll with animation only when ads exist.
				if(msg.what==CURRENT_ITEM){
					mViewPager.setAdapter(homeBordImgAdapter);  //设置viewpager的adapter
					mViewPager.setCurrentItem(msg.what);//设置当前的页面
				}else if (listSize > 0) {
					mViewPager.setCurrentItem(msg.what, true); //这是采用handler自动设置当前的页面

				}
				// The size check keeps the modulo from dividing by zero when there are no ads.
				if (listSize > 0) {
					draw_Point(msg.what % adImgArrayList.size());   //绘制被选中的点
				}

			} catch (Exception e) {
			}
			
		}
	};
	   

	/**
	 * Dispatches on the clicked view's id; ids outside the switch do nothing.
	 */
	public void onMainTabClick(View view) {
		Intent it = new Intent();
		switch (view.getId()) {
		case R.id.main_share:// 分享应用
			UIHelper.shareDialog(MainActivity.this, "选择分享的方式", "校e通",getString(R.string.main_share_msg) +clientCode, null, false);
			break;
		case R.id.main_settings_button:// 系统设置
			UIHelper.showSetting(this);
			break;
		case R.id.main_publicinfo:// 公告
			it.setClass(this, NewsListActivity.class);
			startActivity(it);
			break;
		case R.id.main_signrecord:// 签到记录
			it.setClass(this, SignRecordListActivity.class);
			startActivity(it);
			break;
		case R.id.main_course:// 我的课节
			it.setClass(this, CourseWeeklyList.class);
			startActivity(it);
			break;
		case R.id.main_parentmessage:// 问候老师
			// msgToParent of 0 blocks every messaging and evaluation screen with the same toast.
			if(msgToParent!=0){
				it.setClass(this, ParentMessageListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
		case R.id.main_student_msg:// 家长使用，学生信息(如：课时详情)
			it.setClass(this, StudentInfoListActivity.class);
			it.putExtra("showType", showType);
			startActivity(it);
			break;
		case R.id.main_mymessage:// 老师留言
			if(msgToParent!=0){
				it.setClass(this, TeacherMessageListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
		case R.id.main_courseevalution:// 课评
			if(msgToParent!=0){
				it.setClass(this, CourseEvaluateListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
		case R.id.main_video:// 在线视频
			// A disableVideo of "1" blocks both video screens; null or any other value lets them
			// open.
			if(!"1".equals(disableVideo)){
				it.setClass(this, VideoOnlineListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
		case R.id.main_videorecord:// 录播
			if(!"1".equals(disableVideo)){
				it.setClass(this, VideoRecordListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
		// Reloads the home data, with the carousel kept, since initViewPager builds it only once.
		case R.id.main_refresh_button:
			try {
				initView();
			} catch (Exception e) {
			}
            break;
            
    	/*工管*/
        case R.id.main_card_record_gl:// 进出记录
        	it.setClass(this, CardRecordListActivity.class);
			startActivity(it);
            break;
        case R.id.main_course_gl:// 课程表
        	it.setClass(this, GLCourseWeeklyList.class);
			startActivity(it);
        	 break;
        case R.id.main_student_attendance_msg://(如：考勤记录统计)
			it.setClass(this, StudentAttendanceListActivity.class);
			startActivity(it);
			break;
		case R.id.main_courseevalution_gl:// 课评
			if(msgToParent!=0){
				it.setClass(this, GLCourseEvaluateListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
        /*教师*/
        case R.id.main_publicinfo_js:// 公告
			it.setClass(this, NewsListActivity.class);
			startActivity(it);
			break;
        case R.id.main_mymessage_js:// 我的留言
			if(msgToParent!=0){
	        	it.setClass(this, JSNoticeMsgListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
        case R.id.main_signrecord_js:// 签到记录
        	it.setClass(this, JSRecordSignListActivity.class);
			startActivity(it);
        	 break;
        case R.id.main_courseevalution_js:// 课评
			if(msgToParent!=0){
				it.setClass(this, JSCourseEvaluateListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
      
    	/*学管师*/
           case R.id.main_course_xg:// 课表
        	it.setClass(this, XGCourseStudentListActivity.class);
			startActivity(it);
        	 break;
        case R.id.main_signrecord_xg:// 签到记录
        	it.setClass(this, JSRecordSignListActivity.class);
			startActivity(it);
        	 break;
        case R.id.main_courseevalution_xg:// 课评
			if(msgToParent!=0){
	        	it.setClass(this, JSCourseEvaluateListActivity.class);
				startActivity(it);
			}else{
				UIHelper.ToastMessage(this,"抱歉，该账号暂时无法使用该功能");
			}
			break;
      
      /*校长*/
        case R.id.main_btn_arrow_left:// 校长
        	toLastDay() ;
    	  break;
        case R.id.main_date_value:// 校长
        	toThisDay() ;
    	  break;
        case R.id.main_btn_arrow_right:// 校长
        	toNextDay() ;
    	  break;
        case R.id.main_enroll: //招生分析
        	it.setClass(this, BrowserDetailActivity.class);
        	// The report pages receive the same uid and formatted selected date as the principal
        	// summary.
        	it.putExtra("url", hostUrl + "Report/Zhaosheng.aspx?uid=" + uid + "&date=" + StringUtils.DateToString(date));
			it.putExtra("title", "招生分析");
			startActivity(it);
        	  break;
        case R.id.main_fees: //收费统计
        	it.setClass(this, BrowserDetailActivity.class);
        	it.putExtra("url", hostUrl + "Report/Shoufei.aspx?uid=" + uid + "&date=" + StringUtils.DateToString(date));
			it.putExtra("title", "收费统计");
			startActivity(it);
        	  break;
        case R.id.main_cost:  //课耗统计
        	it.setClass(this, BrowserDetailActivity.class);
        	it.putExtra("url", hostUrl + "Report/Shouru.aspx?uid=" + uid + "&date=" + StringUtils.DateToString(date));
			it.putExtra("title", "课耗统计");
			startActivity(it);
        	  break;
        case R.id.main_public_in: //公告信息
        	it.setClass(this, NewsListActivity.class);
        	startActivity(it);
        	  break;
        
        /*校长（xz端）*/
        case R.id.main_video_xz: //录像查看
        	it.setClass(this, VideoCampusListActivity.class);
        	startActivity(it);
        	  break;
			
		}
	}
	 

    private void toThisDay() {
    	 // Both fields then refer to the same Date object.
    	 date = nowdate;
		initPrincipalView();
		initView();
	}
    
    private void toNextDay() {
		// Days are compared as formatted year-month-day strings, so the time of day is ignored.
		// Example: a selected yesterday steps to today and reloads; on today nothing happens.
		if(!StringUtils.DateToYYMMDD(date).equals(StringUtils.DateToYYMMDD(nowdate))){
			 date = StringUtils.dateCalculator(date, 1);
				initPrincipalView();
				initView();
		}
	}

	private void toLastDay() {
		 // No lower bound: each press steps one day back and reloads.
		 date = StringUtils.dateCalculator(date, -1);
		initPrincipalView();
		initView();
	}

	/**
	 * Written by the pager's touch listener and read by the scroll thread; while true the 4.5 s
	 * wait restarts.
	 */
	private boolean mOnTouch = false;
	/**
	 * Starts at 501 to match the pager's first page set in initViewPager.
	 */
	private int mPosition= CURRENT_ITEM+1; //开始viewpager的位置
    /**
     * 切换当前显示的图片
     */  
    private class PageChangeListener implements ViewPager.OnPageChangeListener{  
        /**
         * Keeps mPosition in step with swipes, so auto-scroll continues from the page the user
         * left; with no ads the modulo throws and the catch swallows it.
         */
        public void onPageSelected(int position){  
            try {
            	mPosition = position;
                draw_Point(mPosition % adImgArrayList.size()); //绘制点
			} catch (Exception e) {
			}
           
        }  
        public void onPageScrollStateChanged(int state){  
              
        }  
          
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){  
              
        } 
    }


    /**
     * All four badges are hidden first so counts from a previous load vanish; each is shown again
     * only when its count is above 0. Example: a public-info count of 3 shows "3", a count of 0
     * keeps the badge hidden.
     */
    private void initCount(Notice notice ) {
    	if(txv_publicInfoCount!=null){
    		txv_publicInfoCount.setVisibility(View.GONE);
    	}
		if(txv_courseEvalutionCount!=null){
			txv_courseEvalutionCount.setVisibility(View.GONE);
		}
		if(txv_teacherMessageCount!=null){
			txv_teacherMessageCount.setVisibility(View.GONE);
		}
		if(txv_parentMessageCount!=null){
			txv_parentMessageCount.setVisibility(View.GONE);
		}
		
		if(txv_publicInfoCount!=null && notice.getPublicInfoCount()>0){
			txv_publicInfoCount.setVisibility(View.VISIBLE);
			txv_publicInfoCount.setText(String.valueOf(notice.getPublicInfoCount()));
		}
		if(txv_courseEvalutionCount!=null &&   notice.getCourseEvalutionCount()>0){
			txv_courseEvalutionCount.setVisibility(View.VISIBLE);
			txv_courseEvalutionCount.setText(String.valueOf(notice.getCourseEvalutionCount()));
		}
		if(txv_teacherMessageCount!=null && notice.getTeacherMessageCount()>0){
			txv_teacherMessageCount.setVisibility(View.VISIBLE);
			txv_teacherMessageCount.setText(String.valueOf(notice.getTeacherMessageCount()));
		}
		if(txv_parentMessageCount!=null && notice.getParentMessageCount()>0){
			txv_parentMessageCount.setVisibility(View.VISIBLE);
			txv_parentMessageCount.setText(String.valueOf(notice.getParentMessageCount()));
		}
	}
    
    private void initPrincipalCount(Notice notice) {
    	if(txv_publicInfoCount!=null){
    		txv_publicInfoCount.setVisibility(View.GONE);
    	}	
    	// These three views are used without null checks, so this requires the principal layout.
    	this.txv_signValue.setText(notice.getBaoming() + "人");
		this.txv_feesValue.setText(notice.getShoufei() + "元");
		this.txv_costValue.setText(notice.getKehao() + "元");
		if(txv_publicInfoCount!=null && notice.getPublicInfoCount()>0){
			txv_publicInfoCount.setVisibility(View.VISIBLE);
			txv_publicInfoCount.setText(String.valueOf(notice.getPublicInfoCount()));
		}
		
	}
    
    private void initTeacherCount(Notice notice) {
 	 
		this.classCountValue.setText("本月共" + notice.getClassCount()+ "次课");
		this.classSumValue.setText("已上"+ notice.getClassSum() +"次课" );
		// The class completion rate is computed here from sum and count, each parsed with 0 as the
		// fallback, while the evaluation and attendance rates arrive ready-made, with an empty
		// value shown as "0%".
		this.classRateValue.setText("完成"+ StringUtils.getPercent(StringUtils.toInt(notice.getClassSum(), 0),StringUtils.toInt(notice.getClassCount(), 0)));
		
		this.evalutionCountValue.setText("应评" + notice.getEvalutionCount()+"人");
		this.evalutionSumValue.setText("已评" + notice.getEvalutionSum()+"人");
		this.evalutionRateValue.setText("完成" + (notice.getEvalutionRate().length() == 0 ? "0%" : notice.getEvalutionRate()));
		
		this.attendanceCountValue.setText("应到" + notice.getAttendanceCount()+"人");
		this.attendanceSumValue.setText("实到" + notice.getAttendanceSum()+"人");
		this.attendanceRateValue.setText("出勤" + (notice.getAttendanceRate().length() == 0 ? "0%" : notice.getAttendanceRate()));
		
	}

    /**
     * Runs its setup only while no adapter exists, so later loads from date changes or refresh
     * keep the first ad list and carousel. The pager starts at page 501, leaving room to move both
     * ways.
     */
    private void initViewPager(Notice notice){
		//初始化ICON(图片的适配器)
		if(homeBordImgAdapter==null){
			adImgBeanList.clear();
			adImgBeanList.addAll(notice.getAdImgBeanList());
			initPagerViewerChild(); 
			// 初始化Adapter
			this.homeBordImgAdapter = new HomeBordImgAdapter(adImgArrayList,appContext,adImgBeanList);
			this.mViewPager.setAdapter(homeBordImgAdapter);// 绑定Adapter
			mViewPager.setCurrentItem(CURRENT_ITEM+1); //viewpager的起始页
			mViewPager.setOnTouchListener(new View.OnTouchListener(){
				// Returns false so the ViewPager still handles the swipe; this only flags touching
				// for the scroll thread.
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:{
						mOnTouch = true;
					}
						break;
					case MotionEvent.ACTION_UP:
					default:
						mOnTouch = false;
					}
				return false;
				}
		
			});
		}
			// Registered once, for the same reason as the adapter above.
			if(pageChangeListener==null){
				pageChangeListener = new PageChangeListener();
				mViewPager.setOnPageChangeListener(this.pageChangeListener);// 绑定监听
			}
}
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	boolean ret = true;
	// Back is consumed and shows the exit dialog instead of finishing the activity.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		UIHelper.ShowExitDialog(MainActivity.this);
	}else{
		ret = super.onKeyDown(keyCode, event);
	}
	return ret; 
}  
	@Override
	protected void onStart() { 
		// Runs on every start, so a notification posted with id 0 is cleared whenever this screen
		// becomes visible.
		clearNotification();
		super.onStart();
	}
	 
	/**
     * 清除通知栏信息
     */
    private void clearNotification(){
        try {
        	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onBaseReceiver(Intent intent) {
		super.onBaseReceiver(intent);
		// Reloads only when the broadcast says LOGIN and the last load failed with -100; clearing
		// isGet limits this to one reload per failure.
		boolean isLogin = intent.getBooleanExtra("LOGIN", false);
		if (isLogin) {
			if (isGet) {
				System.out.println("LOGIN===============>"+intent.getAction());
				initView();
				isGet = false;
			}
		}
	}
}
