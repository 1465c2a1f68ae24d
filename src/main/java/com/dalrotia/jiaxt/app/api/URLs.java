/*
 * Builds the full endpoint URLs the app calls on its server. The constructor resolves the host
 * once through getHOST, which gives the AppContext value or DEFAULT_HOST when that is empty. It
 * then joins a scheme, that host, a "/" splitter and each path into public string fields. Login
 * and password change use HTTPS and the rest use HTTP, while the video endpoints use an image host
 * made by stripping "/MobileAppServer" from the API host. getInstance returns a new object, so
 * each instance fixes the host read when it was created.
 */
package com.dalrotia.jiaxt.app.api;

import com.dalrotia.jiaxt.app.AppContext;

import java.io.Serializable;
import java.net.URLDecoder;

public class URLs implements Serializable {

	public static final String HTTP = "http://";

	public static final String HTTPS = "https://";

	/**
	 * The value carries a path segment after the host name, so every URL built from it has that
	 * path before the endpoint.
	 */
	public static final String DEFAULT_HOST = "mobile.school-app.example/m"; 
	
	public static final String TEST_HOST = "192.168.0.116/MobileAppServer"; 
	
	/**
	 * Ends with "/", so endpoint paths are appended without a leading slash.
	 */
	public String URL_API_HOST;
	public String URL_DEFAULT_HOST;
	public String URL_IMAGE_HOST;
	public String URL_SPLASH;//闪屏地址
	
	/**
	 * objId, objType and objKey are plain state set and read through the accessors below; the
	 * constructor sets none of them.
	 */
	private int objId;
	private int objType;
	private String objKey = "";
	
	private String URL_SPLITTER;
	public String UPDATE_VERSION;
	public String Get_CLIENT_HOST;//获取API服务器地址
	public String Get_DEFAULT_HOST;//获取API服务器地址
	
	public String LOGIN_VALIDATE_HTTP;	//登录验证
	public String CHANGE_VALIDATE_HTTP;//变更用户密码
	
	public String GET_HOME;//返回首页数据
	public String NEWS_LIST;	//公共信息列表
	public String NEWS_DETAIL_INFO;	//公共信息详情
	public String NEWS_DETAIL;
	public String STUDENT_INFO;//返回学生信息
	public String COURSE_EVALUATE_LIST;//返回评价列表
	public String COURSE_EVALUATE_DETAIL_LIST;//返回展示列表
	public String COURSE_LIST;//返回课程列表
	public String COURSE_DETAIL;//课程详情
	public String PARENT_MESSAGE_LIST;//家长留言列表
	public String PARENT_MESSAGE_DETAIL;//家长留言详情
	public String PARENT_MSG_DETAIL_LIST;//家长回复列表
	public String SIGN_RECORD_LIST;//打卡记录
	public String COURSE_WEEKLY_LIST;//返回课程周计划列表
	public String TEACHER_MESSAGE_LIST;//返回老师留言列表
	public String TEACHER_MESSAGE_DETAIL_INFO;//返回老师留言详细信息
	public String TEACHER_MESSAGE_DETAIL;
	public String TEACHER_SHIFT_INFO_LIST;
	public String SAVE_COMMENT;
	public String COURSE_DETAIL_INFO;//返回课程详细信息
	public String VIDEO_RECORD_CAMERA;//返回视频录像
	public String VIDEO_RECORD_LIST;//返回摄像头
	public String ATTENDANCE_ABNORMAL_LIST;//考勤异常
	public String GET_PRINCIPAL_HOME;//校长首页信息
	public String VIDEO_COMPUS_LIST;//获取园区列表
	
	/** 老师端接口地址 */
	public String GET_TEACHER_HOME; // 获取老师首页
	public String TEACHER_COURSE_LIST; // 获取老师课程列表
	public String STUDENT_INFO_LIST; // 获取学生信息
	public String SET_COURSE_STUDENTS; // 设置老师课程学生名单
	public String TEACHER_EVALUATE_COURSE_LIST; // 获取点评展示课程列表
	public String TEACHER_EVALUATE_STUDENT_LIST; // 获取展示学生列表
	public String TEACHER_EVALUATE_DETAIL; // 获取展示详情
	public String TEACHER_NOTICE_MESSAGES; // 获取班内通知列表
	public String TEACHER_NOTICE_MESSAGE_INFO; // 获取班内通知详情
	public String TEACHER_SHIFT_LIST ; //获取老师班级列表
	public String TEACHER_STUDENT_LIST;
	
	/**
	 * 校工时接口
	 */
	public String XGS_COURSE_STUDENT_LIST;
	
	/**
	 * Creates a new object on every call, nothing is cached, so each call reads the current
	 * AppContext host again.
	 */
	public static URLs getInstance() {
		return new URLs();
	}

	public URLs() {
		super();
		this.URL_SPLASH = "http://mobile.school-app.example/m/ig/";
		// Must be assigned before the lines below use it; read earlier it would be null, and
		// string concatenation would insert the text "null".
		this.URL_SPLITTER = "/";
		this.URL_API_HOST = HTTP + getHOST() + URL_SPLITTER;	
		this.URL_DEFAULT_HOST = HTTP + DEFAULT_HOST + URL_SPLITTER;
		this.URL_IMAGE_HOST = getImageHost(URL_API_HOST);
		// UPDATE_VERSION and Get_DEFAULT_HOST always point at DEFAULT_HOST, whatever host
		// AppContext holds.
		this.UPDATE_VERSION = HTTP + DEFAULT_HOST + URL_SPLITTER + "app/MobileAppVersion.xml";
		Get_CLIENT_HOST = URL_API_HOST + "app/GetClientHost.aspx";
		Get_DEFAULT_HOST = URL_DEFAULT_HOST + "app/GetClientHost.aspx";
		// getHOST is called again instead of reusing URL_API_HOST because the scheme differs, and
		// each call reads AppContext again.
		LOGIN_VALIDATE_HTTP = HTTPS + getHOST() + URL_SPLITTER + "app/action/LoginValidate.aspx";
		CHANGE_VALIDATE_HTTP = HTTPS + getHOST() + URL_SPLITTER + "app/action/ChangeUserPassword.aspx";
		GET_HOME = URL_API_HOST + "app/action/GetHome.aspx";
		NEWS_LIST = URL_API_HOST + "app/action/GetPublicInfoList.aspx";
		NEWS_DETAIL_INFO = URL_API_HOST + "app/action/GetPublicInfo.aspx";
		NEWS_DETAIL = URL_API_HOST + "student/PublicInfo.aspx";
		STUDENT_INFO = URL_API_HOST + "app/action/GetStudentInfo.aspx";
		COURSE_EVALUATE_LIST = URL_API_HOST + "app/action/GetCourseEvaluateList.aspx";
		COURSE_EVALUATE_DETAIL_LIST = URL_API_HOST + "app/action/GetCourseDetailList.aspx";
		COURSE_LIST = URL_API_HOST + "app/action/GetCourseList.aspx";
		COURSE_DETAIL = URL_API_HOST + "student/CourseInfo.aspx";
		PARENT_MESSAGE_LIST = URL_API_HOST + "app/action/GetParentMessageList.aspx";
		PARENT_MESSAGE_DETAIL = URL_API_HOST + "student/ParentMessageInfo.aspx";
		PARENT_MSG_DETAIL_LIST = URL_API_HOST + "app/action/GetParentMessageInfo.aspx";
		SIGN_RECORD_LIST = URL_API_HOST + "app/action/GetSignRecordList.aspx";
		COURSE_WEEKLY_LIST = URL_API_HOST + "app/action/GetCourseWeeklyList.aspx";
		TEACHER_MESSAGE_LIST = URL_API_HOST + "app/action/GetTeacherMessageList.aspx";
		TEACHER_MESSAGE_DETAIL_INFO = URL_API_HOST + "app/action/GetTeacherMsgInfo.aspx";
		TEACHER_MESSAGE_DETAIL = URL_API_HOST + "student/TeacherMessageInfo.aspx";
		TEACHER_SHIFT_INFO_LIST = URL_API_HOST + "app/action/GetTeacherShiftList.aspx";
		SAVE_COMMENT = URL_API_HOST + "app/action/SaveComment.aspx";
		COURSE_DETAIL_INFO = URL_API_HOST + "app/action/GetCourseInfo.aspx";
		// Both video endpoints are built on URL_IMAGE_HOST, not URL_API_HOST.
		VIDEO_RECORD_LIST = URL_IMAGE_HOST + "api/GetCamera.ashx";
		VIDEO_RECORD_CAMERA = URL_IMAGE_HOST + "api/GetVideoList.ashx";
		ATTENDANCE_ABNORMAL_LIST = URL_API_HOST + "app/action/GetAttendanceAbnormal.aspx";
		GET_PRINCIPAL_HOME = URL_API_HOST + "app/action/GetPrincipalHome.aspx";
		VIDEO_COMPUS_LIST = URL_API_HOST + "app/action/GetValidCampus.aspx";
		GET_TEACHER_HOME = URL_API_HOST + "app/action/GetTeacherHome.aspx";
		TEACHER_COURSE_LIST = URL_API_HOST + "app/action/GetTeacherCourse.aspx";
		STUDENT_INFO_LIST = URL_API_HOST + "app/action/GetCourseStudents.aspx";
		SET_COURSE_STUDENTS = URL_API_HOST + "app/action/SetCourseStudents.aspx";
		TEACHER_EVALUATE_COURSE_LIST = URL_API_HOST + "app/action/GetTeacherEvaluates.aspx";
		TEACHER_EVALUATE_STUDENT_LIST  = URL_API_HOST + ("app/action/GetEvaluateStudents.aspx");
		TEACHER_EVALUATE_DETAIL = URL_API_HOST + ("app/action/GetEvaluateDetail.aspx");
		TEACHER_NOTICE_MESSAGES = URL_API_HOST + ("app/action/GetTeacherMessages.aspx");
		TEACHER_NOTICE_MESSAGE_INFO = URL_API_HOST + ("app/action/GetTeacherMessage.aspx");
		TEACHER_SHIFT_LIST = URL_API_HOST + ("app/action/GetTeacherShift.aspx");
		TEACHER_STUDENT_LIST  = URL_API_HOST + ("app/action/GetShiftStudents.aspx");
		XGS_COURSE_STUDENT_LIST = URL_API_HOST + ("app/action/GetMyStudents.aspx");
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	/**
	 * Returns the text after the first occurrence of url_type, up to the next "/". For example,
	 * "a/news/42/x" with "news/" yields "42". If url_type is absent, indexOf gives -1, so the cut
	 * starts at url_type.length() - 1.
	 */
	private String parseObjId(String path, String url_type) {
		int p = path.indexOf(url_type) + url_type.length();
		String str = path.substring(p);
		if (str.contains(URL_SPLITTER))
			return str.split(URL_SPLITTER)[0];
		else
			return str;
	}

	/**
	 * Decodes the path first with the single-argument URLDecoder.decode, which uses the platform
	 * default charset. It then takes the text after url_type up to any "?". For example,
	 * "k/abc%20d?x=1" with "k/" yields "abc d".
	 */
	private String parseObjKey(String path, String url_type) {
		String s = URLDecoder.decode(path);
		int p = s.indexOf(url_type) + url_type.length();
		String str = s.substring(p);
		if (str.contains("?"))
			return str.split("\\?")[0];
		else
			return str;
	}

	
	private String getImageHost(String url) {
		try {
			String appServerPath = "/MobileAppServer";
			// The text is removed only when found after index 0, and replace drops every
			// occurrence; a URL without it comes back unchanged.
			if (url.indexOf(appServerPath) > 0) {
				url = url.replace(appServerPath, "");
			}
		} catch (Exception e) {
			return url;
		}
		return url;
	}

	public String formatURL(String path) {
		if (!path.startsWith(HTTP) && !path.startsWith(HTTPS))
			return HTTP + path;
		return path;
	}
	
	public String getHOST()
	{
		String hostUrl = AppContext.getInstance().getHOST();
		// An empty host from AppContext falls back to DEFAULT_HOST. A null one would throw at
		// length().
		if (hostUrl.length() < 1 ) {
			hostUrl =DEFAULT_HOST;
		}
		
		return hostUrl;
	}
}
