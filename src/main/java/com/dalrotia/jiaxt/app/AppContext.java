/*
 * Holds the single Application object that other code reaches through getInstance. It also fronts
 * settings and network calls. Settings and login data are read and written as string properties
 * through AppConfig. The login methods store a User's fields under the user.* keys and rebuild a
 * User from them, while the in-memory login, loginUid and isBack fields mirror that state for
 * quick checks. onCreate must run before getInstance returns anything but null, and it restores
 * the logged-in state from the stored properties. The list, detail and save methods pass straight
 * through to ApiClient with this context and the fixed PAGE_SIZE, and let its AppException reach
 * the caller.
 */
package com.dalrotia.jiaxt.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.CourseList;
import com.dalrotia.jiaxt.app.bean.FeedbackInfo;
import com.dalrotia.jiaxt.app.bean.NewsDetailInfo;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailList;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.bean.TeacherShiftInfoList;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.bean.VideoFileList;
import com.dalrotia.jiaxt.app.bean.js.AttendanceResult;
import com.dalrotia.jiaxt.app.bean.js.ShiftInfoList;
import com.dalrotia.jiaxt.app.bean.js.ShiftStudentList;
import com.dalrotia.jiaxt.app.bean.js.SignInfoList;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.File;
import java.util.Properties;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 * 列表方法的 isRefresh 参数沿用调用方的签名，数据总是从网络读取。
 */
public class AppContext extends Application {

	/**
	 * Sent as pageSize on every paged ApiClient call made here, so callers choose only the
	 * pageIndex.
	 */
	public static final int PAGE_SIZE = 10;// 每页条数

	// 登录信息在配置文件中的键
	private static final String USER_UID = "user.uid";
	private static final String USER_ACCOUNT = "user.account";
	private static final String USER_NAME = "user.name";
	private static final String USER_PWD = "user.pwd";
	private static final String USER_TYPE = "user.type";
	private static final String USER_ROLE = "user.role";
	private static final String USER_SHOW_TYPE = "user.showType";
	/**
	 * Holds the value of User.getDisableVideo; getLoginInfo reads it back under the same key into
	 * setDisableVideo.
	 */
	private static final String USER_DISABLE_VIDEO = "user.isShowVideo";
	private static final String USER_MSG_TO_PARENT = "user.messageToParent";
	/**
	 * This key and USER_AUTO_LOGIN are also written on their own by saveRememberMe, so they can
	 * change without a full login save.
	 */
	private static final String USER_REMEMBER_ME = "user.isRememberMe";
	private static final String USER_AUTO_LOGIN = "user.isAutoLogin";

	/**
	 * Assigned in onCreate; getInstance returns null if it is called before the Application has
	 * been created.
	 */
	private static AppContext appContext;

	private boolean login = false; // 登录状态
	private int loginUid = 0; // 登录用户的id
	/**
	 * Set true only by Logout and reset to false only by saveLoginInfo, so it reports whether the
	 * user has logged out since the last login.
	 */
	private boolean isBack = false; // 注销后回到登录界面：不再自动登录

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initLoginInfo, so getInstance already returns this object while the
		// saved login is being restored.
		appContext = this;
		initLoginInfo();
	}

	public static AppContext getInstance() {
		return appContext;
	}

	/**
	 * 记住了密码的用户在重启后仍是登录状态（会话Cookie保存在配置中）
	 */
	private void initLoginInfo() {
		User user = getLoginInfo();
		// A stored uid above 0 means saveLoginInfo ran and Logout has not removed it since.
		// Without rememberMe the user still starts logged out. Example: uid 12 with rememberMe
		// false leaves login false and loginUid 0.
		if (user.getcId() > 0 && user.isRememberMe()) {
			this.loginUid = user.getcId();
			this.login = true;
		}
	}

	/**
	 * 当前系统版本是否不低于给定版本
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// Example: VersionCode 11 on a device whose SDK_INT is 19 gives true; on SDK_INT 10 it
		// gives false.
		return Build.VERSION.SDK_INT >= VersionCode;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, and the null check turns that
		// into false; a network that is still connecting already counts as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 是否启动检查更新（默认否）
	 */
	public boolean isCheckUp() {
		// setConfigCheckUp stores the text of String.valueOf, "true" or "false", and
		// StringUtils.toBool parses it back here.
		return StringUtils.toBool(getProperty(AppConfig.CONF_CHECKUP));
	}

	/** 设置是否启动检查更新 */
	public void setConfigCheckUp(boolean b) {
		setProperty(AppConfig.CONF_CHECKUP, String.valueOf(b));
	}

	public String getVersionName() {
		try {
			// Looks up this app's own package; if that lookup fails, an empty string comes back
			// instead of null, so callers need no null check.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 手机型号 */
	public String getModel() {
		return Build.MODEL;
	}

	/** 系统版本 */
	public String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 图片保存目录：配置的 save_image_path，没有时用默认目录
	 */
	public String getSaveImagePath() {
		String path = getProperty(AppConfig.SAVE_IMAGE_PATH);
		// StringUtils.isEmpty decides the fallback, so an empty setting falls back to the default
		// directory just like a missing one.
		return StringUtils.isEmpty(path) ? AppConfig.DEFAULT_SAVE_IMAGE_PATH : path;
	}

	/**
	 * 当前单位的服务器地址（不带 http://），未选单位时为空串
	 */
	public String getHOST() {
		String host = getProperty(AppConfig.CURREN_CLIENT_HOST_URL);
		// An unset key gives null from getProperty; it becomes the empty string here, so callers
		// never receive null.
		return host == null ? "" : host;
	}

	public String getProperty(String key) {
		// Every read goes to AppConfig.getAppConfig(this); no property values are kept in fields
		// of this class.
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public void removeProperty(String... key) {
		// Takes several keys in one call, which Logout uses to drop the cookie and all login keys
		// together.
		AppConfig.getAppConfig(this).remove(key);
	}

	/*---------------------------- 登录 ----------------------------*/

	public boolean isLogin() {
		return login;
	}

	public boolean isBack() {
		return isBack;
	}

	public int getLoginUid() {
		return loginUid;
	}

	/**
	 * 用户登录验证（答复的Cookie由ApiClient保存）
	 */
	public User loginVerify(String account, String pwd) throws AppException {
		// Login state is not changed here: the caller must pass the returned User to saveLoginInfo
		// to become logged in.
		return ApiClient.login(this, account, pwd);
	}

	/**
	 * 保存登录信息，成为登录状态
	 */
	public void saveLoginInfo(User user) {
		this.loginUid = user.getcId();
		this.login = true;
		this.isBack = false;
		// The in-memory state above is set first; then all user.* keys are collected and written
		// in one AppConfig.set call.
		Properties props = new Properties();
		props.setProperty(USER_UID, String.valueOf(user.getcId()));
		// text() turns null fields into empty strings, because Properties.setProperty throws
		// NullPointerException on a null value.
		props.setProperty(USER_ACCOUNT, text(user.getcLoginName()));
		props.setProperty(USER_NAME, text(user.getcFullName()));
		props.setProperty(USER_PWD, text(user.getcPassword()));
		props.setProperty(USER_TYPE, text(user.getcUserType()));
		props.setProperty(USER_ROLE, text(user.getcUserRole()));
		props.setProperty(USER_SHOW_TYPE, text(user.getcShowType()));
		props.setProperty(USER_DISABLE_VIDEO, text(user.getDisableVideo()));
		// The number and the two flags are stored as their String.valueOf text and parsed back in
		// getLoginInfo with toInt and toBool.
		props.setProperty(USER_MSG_TO_PARENT, String.valueOf(user.getMessageToParent()));
		props.setProperty(USER_REMEMBER_ME, String.valueOf(user.isRememberMe()));
		props.setProperty(USER_AUTO_LOGIN, String.valueOf(user.isAutoLogin()));
		AppConfig.getAppConfig(this).set(props);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 获取保存的登录信息（从未登录时各项为空）
	 */
	public User getLoginInfo() {
		User user = new User();
		// A uid that StringUtils.toInt cannot convert gives the default 0, which initLoginInfo
		// treats as no saved login.
		user.setcId(StringUtils.toInt(getProperty(USER_UID), 0));
		user.setcLoginName(getProperty(USER_ACCOUNT));
		user.setcFullName(getProperty(USER_NAME));
		user.setcPassword(getProperty(USER_PWD));
		user.setcUserType(getProperty(USER_TYPE));
		user.setcUserRole(getProperty(USER_ROLE));
		user.setcShowType(getProperty(USER_SHOW_TYPE));
		user.setDisableVideo(getProperty(USER_DISABLE_VIDEO));
		user.setMessageToParent(StringUtils.toInt(getProperty(USER_MSG_TO_PARENT), 0));
		user.setRememberMe(StringUtils.toBool(getProperty(USER_REMEMBER_ME)));
		user.setAutoLogin(StringUtils.toBool(getProperty(USER_AUTO_LOGIN)));
		return user;
	}

	/**
	 * 保存“记住密码”和“自动登录”选项
	 */
	public void saveRememberMe(User user) {
		// Writes only the two option keys and leaves uid, account and password as they are, so the
		// choice can be saved without a full login save.
		Properties props = new Properties();
		props.setProperty(USER_REMEMBER_ME, String.valueOf(user.isRememberMe()));
		props.setProperty(USER_AUTO_LOGIN, String.valueOf(user.isAutoLogin()));
		AppConfig.getAppConfig(this).set(props);
	}

	/** 清除保存的用户名 */
	public void cleanAccount() {
		removeProperty(USER_ACCOUNT);
	}

	/** 清除保存的密码 */
	public void cleanPwd() {
		// Only the password key is removed; uid, account and the other fields stay, so
		// getLoginInfo still returns the account without a password.
		removeProperty(USER_PWD);
	}

	/**
	 * 注销：清除会话和当前用户信息（切换单位时调用）；回到登录界面后不再自动登录
	 */
	public void Logout() {
		// The memory copy is cleared and CONF_COOKIE is removed from the config just below; both
		// steps are needed because ApiClient.getCookie reloads the config value whenever the
		// memory copy is empty.
		ApiClient.cleanCookie();
		// Removes every key that saveLoginInfo writes. After this, getLoginInfo yields uid 0, and
		// initLoginInfo on the next start leaves the user logged out.
		removeProperty(AppConfig.CONF_COOKIE, USER_UID, USER_ACCOUNT, USER_NAME, USER_PWD, USER_TYPE, USER_ROLE,
				USER_SHOW_TYPE, USER_DISABLE_VIDEO, USER_MSG_TO_PARENT, USER_REMEMBER_ME, USER_AUTO_LOGIN);
		this.login = false;
		this.loginUid = 0;
		// isBack stays true until the next saveLoginInfo.
		this.isBack = true;
	}

	/*---------------------------- 列表、详情 ----------------------------*/

	public BaseListBean getNewsList(int catalog, int pageIndex, boolean isRefresh, String startDate, String endDate,
			String keyword) throws AppException {
		// ApiClient returns a NewsList, widened here to BaseListBean, so callers cast to reach
		// members that only NewsList has.
		return ApiClient.getNewsList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, keyword);
	}

	public NewsDetailInfo getNewsDetail(int id) throws AppException {
		return ApiClient.getNewsDetail(this, id);
	}

	public BaseListBean getCourseList(int pageIndex, boolean isRefresh, String startDate, String endDate, int studentId)
			throws AppException {
		// ApiClient returns a CourseList here, widened to BaseListBean; getCourseWeeklyList below
		// keeps the CourseList type.
		return ApiClient.getCourseList(this, pageIndex, PAGE_SIZE, startDate, endDate, studentId);
	}

	public CourseList getCourseWeeklyList(String catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate, int studentId) throws AppException {
		// catalog is a String here, unlike the int catalog of the news and video lists. A null
		// catalog is left out of the query by ApiClient.params.
		return ApiClient.getCourseWeeklyList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, studentId);
	}

	public Course getCourseDetailInfo(int id, int courseStudentId) throws AppException {
		return ApiClient.getCourseDetailInfo(this, id, courseStudentId);
	}

	public BaseListBean getCourseEvaluateList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getCourseEvaluateList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getCourseEvaluateDetail(int pageIndex, boolean isRefresh, String startDate, String endDate,
			int id, int courseStudentId) throws AppException {
		return ApiClient.getCourseEvaluateDetail(this, pageIndex, PAGE_SIZE, startDate, endDate, id, courseStudentId);
	}

	public BaseListBean getSignRecordList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getSignRecordList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getCardRecordList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		// Uses the same server address and parameters in ApiClient as getSignRecordList; only the
		// list type that parses the answer differs.
		return ApiClient.getCardRecordList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getStudentAttendanceList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getStudentAttendanceList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getStudentInfoList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getStudentInfoList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getParentMessageList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getParentMessageList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public ParentMsgDetailList getParentMsgDetailList(int pageIndex, boolean isRefresh, String startDate,
			String endDate, int parentMsgId, int teacherMsgId, int role) throws AppException {
		// Both ids and role are always sent, because boxed ints are never null and so are never
		// dropped by ApiClient.params.
		return ApiClient.getParentMsgDetailList(this, pageIndex, PAGE_SIZE, startDate, endDate, parentMsgId,
				teacherMsgId, role);
	}

	public TeacherShiftInfoList getTeacherShiftInfoList() throws AppException {
		// Takes no paging parameters: the whole list comes back in one request.
		return ApiClient.getTeacherShiftInfoList(this);
	}

	public BaseListBean getTeacherMessageList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getTeacherMessageList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getJSNoticeMessageList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getJSNoticeMessageList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	/** 家长收到的消息详情 */
	public TeacherMessage getTeacherMessageDetail(int id, int teacherMessagecStudentId) throws AppException {
		return ApiClient.getTeacherMessageDetail(this, id, teacherMessagecStudentId);
	}

	/** 教师发出的通知详情 */
	public TeacherMessage getTeacherNoticeMessage(int id) throws AppException {
		return ApiClient.getTeacherNoticeMessage(this, id);
	}

	public BaseListBean getVideoCameraList(int catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate, String campusId) throws AppException {
		return ApiClient.getVideoCameraList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, campusId);
	}

	public BaseListBean getVideoCampusCameraList(int catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate, String campusId) throws AppException {
		// Sends the same request as getVideoCameraList; only the parser for the answer differs.
		return ApiClient.getVideoCampusCameraList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, campusId);
	}

	public BaseListBean getVideoCompusList(int catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate) throws AppException {
		return ApiClient.getVideoCompusList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public VideoFileList getVideoFileList(int catalog, int pageIndex, boolean isRefresh, String startTime,
			String endTime, String serialNo) throws AppException {
		// startTime and endTime are sent unchanged, so they must already be in the yyyyMMddHHmmss
		// form noted on ApiClient.getVideoFileList.
		return ApiClient.getVideoFileList(this, catalog, pageIndex, PAGE_SIZE, startTime, endTime, serialNo);
	}

	public BaseListBean getTeacherCourseList(int pageIndex, boolean isRefresh, String startDate, String endDate)
			throws AppException {
		return ApiClient.getTeacherCourseList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getTeacherEvaluateCourseList(int pageIndex, boolean isRefresh, String startDate,
			String endDate) throws AppException {
		return ApiClient.getTeacherEvaluateCourseList(this, pageIndex, PAGE_SIZE, startDate, endDate);
	}

	public BaseListBean getEvaluateStudentList(int catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate, int courseId) throws AppException {
		return ApiClient.getEvaluateStudentList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, courseId);
	}

	public BaseListBean getEvaluateMessageListDetail(int pageIndex, boolean isRefresh, String startDate,
			String endDate, int id, int courseStudentId) throws AppException {
		return ApiClient.getEvaluateMessageListDetail(this, pageIndex, PAGE_SIZE, startDate, endDate, id,
				courseStudentId);
	}

	public BaseListBean getCourseStudentList(int catalog, int pageIndex, boolean isRefresh, String startDate,
			String endDate, int courseId) throws AppException {
		// ApiClient parses this answer as an XGStudentList, widened here to BaseListBean.
		return ApiClient.getCourseStudentList(this, catalog, pageIndex, PAGE_SIZE, startDate, endDate, courseId);
	}

	public ShiftInfoList getShiftInfoList() throws AppException {
		return ApiClient.getShiftInfoList(this);
	}

	public ShiftStudentList getShiftStudents(int shiftId) throws AppException {
		return ApiClient.getShiftStudents(this, shiftId);
	}

	/** 课程的学生及考勤 */
	public SignInfoList getSignInfoList(int courseId) throws AppException {
		return ApiClient.getSignInfoList(this, courseId);
	}

	/*---------------------------- 提交 ----------------------------*/

	/** 提交考勤 */
	public AttendanceResult sendStudentSign(int courseId, String value, int opt, String memo) throws AppException {
		// The answer is parsed by AttendanceResult's own parser, not by Result as the other saves
		// are.
		return ApiClient.sendStudentSign(this, courseId, value, opt, memo);
	}

	/** 课程点评（文字、语音、图片） */
	public Result savecourseCommentReply(int courseStudentId, int teacherId, String content, File amrFile,
			File imgFile, int contentLength, int classMasterId) throws AppException {
		// amrFile is uploaded as the multipart field voice and imgFile as image. A null file is
		// left out of the form entirely, so text-only comments pass null for both.
		return ApiClient.saveCourseCommentReply(this, courseStudentId, teacherId, content, amrFile, imgFile,
				contentLength, classMasterId);
	}

	/** 教师回复家长留言 */
	public Result saveTeacherCommentReply(int id, int role, String content, File amrFile, File imgFile,
			int contentLength) throws AppException {
		// Both replies share ApiClient.saveMessageReply; the only difference is the action value,
		// teacherReply here and parentReply in saveParentCommentReply.
		return ApiClient.saveMessageReply(this, "teacherReply", id, role, content, amrFile, imgFile, contentLength);
	}

	/** 家长回复留言 */
	public Result saveParentCommentReply(int id, int role, String content, File amrFile, File imgFile,
			int contentLength) throws AppException {
		return ApiClient.saveMessageReply(this, "parentReply", id, role, content, amrFile, imgFile, contentLength);
	}

	/** 新留言 */
	public Result saveParentComment(int teacherId, String shiftName, String content) throws AppException {
		// Sent as a plain form post with no file parts, unlike the replies above.
		return ApiClient.saveParentComment(this, teacherId, shiftName, content);
	}

	/** 保存上课内容 */
	public Result saveCourseContent(int courseId, String content) throws AppException {
		return ApiClient.saveCourseContent(this, courseId, content);
	}

	/** 教师发通知 */
	public Result saveMsgComment(int type, int shiftId, String studentIds, String subject, String content,
			File imgFile) throws AppException {
		return ApiClient.saveMsgComment(this, type, shiftId, studentIds, subject, content, imgFile);
	}

	/** 用户反馈 */
	public Result saveFeedBack(AppContext ac, FeedbackInfo feedBack) throws AppException {
		// The request uses the given ac, not this, for reading and saving the cookie.
		return ApiClient.saveFeedBack(ac, feedBack);
	}
}
