/*
 * Sends every HTTP request of the app and hands the answer to the bean parser named in each public
 * method. params builds the key/value map and drops null values; encode turns the map into a query
 * string or form body. open applies the timeouts and the session cookie. answer checks the status,
 * saves any new cookie and buffers the whole body before disconnecting. Every failure passes
 * through fail, so callers only ever see AppException with a network, socket, HTTP or IO type. The
 * cookie lives in the static appCookie and in the CONF_COOKIE property, and getCookie reloads it
 * from the property whenever memory is empty.
 */
package com.dalrotia.jiaxt.app.api;

import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.ClientHost;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.CourseCommonList;
import com.dalrotia.jiaxt.app.bean.CourseEvaluateList;
import com.dalrotia.jiaxt.app.bean.CourseList;
import com.dalrotia.jiaxt.app.bean.FeedbackInfo;
import com.dalrotia.jiaxt.app.bean.NewsDetailInfo;
import com.dalrotia.jiaxt.app.bean.NewsList;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.bean.ParentMessageList;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailList;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.SignRecordList;
import com.dalrotia.jiaxt.app.bean.StudentInfoList;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.bean.TeacherShiftInfoList;
import com.dalrotia.jiaxt.app.bean.Update;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.bean.VideoCameraList;
import com.dalrotia.jiaxt.app.bean.VideoFileList;
import com.dalrotia.jiaxt.app.bean.gl.SignCardRecordList;
import com.dalrotia.jiaxt.app.bean.gl.StudentAttendInfoList;
import com.dalrotia.jiaxt.app.bean.js.AttendanceResult;
import com.dalrotia.jiaxt.app.bean.js.EvaluateMessageList;
import com.dalrotia.jiaxt.app.bean.js.EvaluateStudentList;
import com.dalrotia.jiaxt.app.bean.js.JSNoticeMsgDetailList;
import com.dalrotia.jiaxt.app.bean.js.ShiftInfoList;
import com.dalrotia.jiaxt.app.bean.js.ShiftStudentList;
import com.dalrotia.jiaxt.app.bean.js.SignInfoList;
import com.dalrotia.jiaxt.app.bean.xg.XGStudentList;
import com.dalrotia.jiaxt.app.bean.xz.VideoCampusCameraList;
import com.dalrotia.jiaxt.app.bean.xz.VideoCompusList;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * API客户端接口：用于访问网络数据
 * 所有请求都带上登录时服务器给的Cookie；答复按各实体类的parse方法解析。
 * GET 的参数放在查询串里；POST 用 application/x-www-form-urlencoded，
 * 可带文件的保存请求用 multipart/form-data（文件域 voice、image）。
 * 值为null的参数不发送。
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	/**
	 * Both values are in milliseconds: 20 seconds to connect and 20 seconds of read inactivity. A
	 * timeout raises SocketTimeoutException, which fail turns into a socket error.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;
	/**
	 * Sent in the Content-Type header and repeated before every multipart part; with a trailing --
	 * it also closes the body.
	 */
	private final static String BOUNDARY = "----dalrotiaFormBoundary";

	// 会话Cookie：登录答复的Set-Cookie，同时存入配置(AppConfig.CONF_COOKIE)以便清除缓存后再读回
	private static String appCookie;

	/** 清除内存中的Cookie，下次请求时从配置重新读取 */
	public static void cleanCookie() {
		// Set to empty, not null; getCookie treats both alike and reloads from the config on the
		// next request.
		appCookie = "";
	}

	private static String getCookie(AppContext appContext) {
		// Example: after cleanCookie the field is empty, so the next open reads CONF_COOKIE; if
		// Logout also removed that key, no Cookie header is sent.
		if (appCookie == null || appCookie.equals("")) {
			appCookie = appContext.getProperty(AppConfig.CONF_COOKIE);
		}
		return appCookie;
	}

	private static void saveCookie(AppContext appContext, HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		// Header names are compared ignoring case; the status line's null key never matches
		// because equalsIgnoreCase(null) returns false.
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
				continue;
			for (String c : h.getValue()) {
				if (sb.length() > 0)
					sb.append("; ");
				// Only the name=value part before the first ';' is kept, so attributes such as
				// Path are dropped; several cookies are joined with "; " as a Cookie header
				// expects. Example: "sid=ab; Path=/" becomes "sid=ab".
				sb.append(c.split(";")[0]);
			}
		}
		// An answer without Set-Cookie keeps the current session; only answers that set a cookie
		// replace it.
		if (sb.length() == 0)
			return;
		appCookie = sb.toString();
		// Also saved to the config, so getCookie can restore the session after the memory copy is
		// lost, for example after a process restart.
		appContext.setProperty(AppConfig.CONF_COOKIE, appCookie);
	}

	private static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Reads pairs two at a time, so a trailing key without a value is ignored. A null value
		// drops its key entirely. Example: params("a", 1, "b", null, "c") gives {a=1}. The
		// LinkedHashMap keeps the given order in the query and the form.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null)
				map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			// Only values are URL-encoded, keys are written as given. Each value goes through
			// String.valueOf, so an int 5 becomes "5".
			sb.append(e.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), UTF_8));
		}
		return sb.toString();
	}

	private static String _MakeURL(String p_url, Map<String, Object> params) throws IOException {
		if (params.isEmpty())
			return p_url;
		// Uses '&' if the URL already has a query. Example: "x?a=1" with {b=2} gives "x?a=1&b=2";
		// with no params the URL is returned unchanged.
		return p_url + (p_url.indexOf('?') < 0 ? '?' : '&') + encode(params);
	}

	private static HttpURLConnection open(AppContext appContext, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		// Caches are off, so every request reaches the server.
		conn.setUseCaches(false);
		String cookie = getCookie(appContext);
		// A Cookie header is added only when a cookie is known; before the first login there is
		// none.
		if (!StringUtils.isEmpty(cookie))
			conn.setRequestProperty("Cookie", cookie);
		return conn;
	}

	/**
	 * 读取答复：状态码不是200时抛出http异常；答复全部读入内存后断开连接
	 */
	private static InputStream answer(AppContext appContext, HttpURLConnection conn) throws IOException, AppException {
		try {
			// For a POST this runs after the body has been written and closed, so the request is
			// complete when the status is read.
			int code = conn.getResponseCode();
			// Any status other than 200, such as 204 or 500, becomes an http AppException that
			// carries the code, and no cookie is saved from that answer.
			if (code != HttpURLConnection.HTTP_OK)
				throw AppException.http(code);
			saveCookie(appContext, conn);
			InputStream in = conn.getInputStream();
			// The body is copied into memory so the connection can be closed in finally before the
			// parsers read it; they get a ByteArrayInputStream that needs no closing.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			// Runs on success and on every error path, so each connection is released once.
			conn.disconnect();
		}
	}

	private static AppException fail(Exception e) {
		// An AppException from answer passes through unchanged. An unknown host or a refused
		// connection becomes a network error, and a timeout a socket error. Anything else,
		// including a malformed URL, becomes an io error.
		if (e instanceof AppException)
			return (AppException) e;
		if (e instanceof UnknownHostException || e instanceof ConnectException)
			return AppException.network(e);
		if (e instanceof SocketTimeoutException)
			return AppException.socket(e);
		return AppException.io(e);
	}

	/**
	 * Catches every Exception, not only IOException, so runtime exceptions also reach callers as
	 * io AppExceptions.
	 */
	private static InputStream http_get(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		try {
			return answer(appContext, open(appContext, _MakeURL(url, params)));
		} catch (Exception e) {
			throw fail(e);
		}
	}

	private static InputStream _post(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		try {
			HttpURLConnection conn = open(appContext, url);
			// Encoded to bytes before any output, so the exact length is known for
			// setFixedLengthStreamingMode.
			byte[] body = encode(params).getBytes(UTF_8);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// This length is sent as Content-Length and the body is streamed without buffering;
			// writing a different number of bytes makes the request fail with an IOException.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return answer(appContext, conn);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	/**
	 * multipart/form-data 提交：File 类型的值作为文件上传，其余作为普通字段
	 */
	private static InputStream _postMultipart(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		try {
			HttpURLConnection conn = open(appContext, url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked mode with the default chunk size, because the total size of the files is
			// never computed in advance.
			conn.setChunkedStreamingMode(0);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Each part starts with --BOUNDARY on its own line. Plain values are written as
				// their String.valueOf text, so an int 3 is sent as 3.
				out.write(("--" + BOUNDARY + "\r\n").getBytes(UTF_8));
				if (e.getValue() instanceof File) {
					File file = (File) e.getValue();
					// A file part carries its field name (voice or image) and the file's own name;
					// its content type is always application/octet-stream, whatever the file
					// holds.
					out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
					// The file is streamed in 4096-byte blocks straight into the request, so large
					// files are never held in memory as a whole.
					FileInputStream in = new FileInputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
					in.close();
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue()).getBytes(UTF_8));
				}
				// Every part ends with CRLF before the next boundary line.
				out.write("\r\n".getBytes(UTF_8));
			}
			// The closing boundary with its trailing -- ends the body; a map with no entries still
			// produces this one line.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF_8));
			out.close();
			return answer(appContext, conn);
		} catch (Exception e) {
			throw fail(e);
		}
	}

	/**
	 * 教师消息列表：分页信息取自整个答复，每个 teacherMessage 元素单独解析并保留原文(inputStr)
	 * @param byClass true 时按教师端字段(cShiftName、cSubject...)解析
	 */
	private static BaseListBean teacherMessages(InputStream in, boolean byClass) throws IOException, AppException {
		// The whole answer is read as text so it can be parsed twice: once for the list's paging
		// data and once per item.
		String xml = StringUtils.inputStreamToStr(in);
		// A null text counts as an answer that cannot be parsed and is reported as an xml error.
		if (xml == null)
			throw AppException.xml(new IOException("empty answer"));
		// The answer is first parsed whole with JSNoticeMsgDetailList._parse, which supplies the
		// list object and its paging fields.
		BaseListBean list = JSNoticeMsgDetailList._parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		// The entries from that first parse are discarded, so only the per-item parses below fill
		// the list.
		list.getBeanList().clear();
		String start = "<" + TeacherMessage.NODE_START + ">", end = "</" + TeacherMessage.NODE_START + ">";
		// Items are found by plain text search for the start tag exactly as <NODE_START>, so a
		// start tag carrying attributes is not matched.
		int from = xml.indexOf(start);
		while (from >= 0) {
			int to = xml.indexOf(end, from);
			if (to < 0)
				break;
			InputStream item = new ByteArrayInputStream(xml.substring(from, to + end.length()).getBytes(UTF_8));
			// Each slice, end tag included, is parsed on its own. byClass picks _parse2 for the
			// teacher-side fields or _parse for the parent-side ones.
			list.getBeanList().add(byClass ? TeacherMessage._parse2(item) : TeacherMessage._parse(item));
			// The next search starts at the end tag just found, so items are taken in order
			// without overlap. If an item has no end tag, the loop stops there and that item and
			// any after it are left out.
			from = xml.indexOf(start, to);
		}
		return list;
	}

	/** Get_DEFAULT_HOST(单位目录), GET, code → ClientHost */
	public static ClientHost getClientHost(AppContext appContext, String code) throws AppException {
		try {
			// Sent like every other request, with the stored cookie if one exists.
			return ClientHost.parse(http_get(appContext, URLs.getInstance().Get_DEFAULT_HOST, params("code", code)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** LOGIN_VALIDATE_HTTP, POST, account, pwd → User；答复的Set-Cookie保存为会话 */
	public static User login(AppContext appContext, String account, String pwd) throws AppException {
		try {
			// answer stores the Set-Cookie of this reply before User.parse runs, so the new
			// session is kept even if parsing then fails.
			return User.parse(_post(appContext, URLs.getInstance().LOGIN_VALIDATE_HTTP, params("account", account, "pwd", pwd)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** CHANGE_VALIDATE_HTTP, POST, oldPwd, newPwd → Result */
	public static Result changePassword(AppContext appContext, String oldPwd, String newPwd) throws AppException {
		try {
			return Result.parse(_post(appContext, URLs.getInstance().CHANGE_VALIDATE_HTTP, params("oldPwd", oldPwd, "newPwd", newPwd)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** GET_HOME, GET, 无参数 → Notice */
	public static Notice getHome(AppContext appContext) throws AppException {
		try {
			// Notice is parsed through a new instance, unlike the beans that have a static parse.
			return new Notice().parse(http_get(appContext, URLs.getInstance().GET_HOME, params()));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** GET_TEACHER_HOME, GET, 无参数 → Notice */
	public static Notice getTeacherHome(AppContext appContext) throws AppException {
		try {
			return new Notice().parse(http_get(appContext, URLs.getInstance().GET_TEACHER_HOME, params()));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** GET_PRINCIPAL_HOME, GET, date(yyyy-MM-dd，可无) → Notice */
	public static Notice getPrincipalHome(AppContext appContext, String date) throws AppException {
		try {
			// A null date is left out of the query entirely rather than sent empty.
			return new Notice().parse(http_get(appContext, URLs.getInstance().GET_PRINCIPAL_HOME, params("date", date)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** UPDATE_VERSION(默认主机上的版本文件), GET, 无参数 → Update */
	public static Update checkVersion(AppContext appContext) throws AppException {
		try {
			return Update.parse(http_get(appContext, URLs.getInstance().UPDATE_VERSION, params()));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** NEWS_DETAIL_INFO, GET, id → NewsDetailInfo（按标签名取值，内容为原文） */
	public static NewsDetailInfo getNewsDetail(AppContext appContext, int id) throws AppException {
		try {
			return NewsDetailInfo._parse(http_get(appContext, URLs.getInstance().NEWS_DETAIL_INFO, params("id", id)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_MESSAGE_DETAIL_INFO, GET, id, teacherMessagecStudentId → TeacherMessage（家长端字段，保留原文） */
	public static TeacherMessage getTeacherMessageDetail(AppContext appContext, int id, int teacherMessagecStudentId)
			throws AppException {
		try {
			return TeacherMessage._parse(http_get(appContext, URLs.getInstance().TEACHER_MESSAGE_DETAIL_INFO,
					params("id", id, "teacherMessagecStudentId", teacherMessagecStudentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_NOTICE_MESSAGE_INFO, GET, id → TeacherMessage（教师端字段，原文含接收学生） */
	public static TeacherMessage getTeacherNoticeMessage(AppContext appContext, int id) throws AppException {
		try {
			return TeacherMessage._parse2(http_get(appContext, URLs.getInstance().TEACHER_NOTICE_MESSAGE_INFO,
					params("id", id)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** NEWS_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate, keyword → NewsList */
	public static NewsList getNewsList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startDate, String endDate, String keyword) throws AppException {
		try {
			// A null startDate, endDate or keyword is dropped from the query, while the int
			// parameters are always sent.
			return new NewsList().parse(http_get(appContext, URLs.getInstance().NEWS_LIST, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate, "keyword", keyword)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** COURSE_LIST, GET, pageIndex, pageSize, startDate, endDate, studentId → CourseList */
	public static CourseList getCourseList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate, int studentId) throws AppException {
		try {
			return CourseList.parse(http_get(appContext, URLs.getInstance().COURSE_LIST, params("pageIndex", pageIndex,
					"pageSize", pageSize, "startDate", startDate, "endDate", endDate, "studentId", studentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** COURSE_WEEKLY_LIST, GET, catalog(字符串), pageIndex, pageSize, startDate, endDate, studentId → CourseList */
	public static CourseList getCourseWeeklyList(AppContext appContext, String catalog, int pageIndex, int pageSize,
			String startDate, String endDate, int studentId) throws AppException {
		try {
			// catalog is a String here, so a null catalog is dropped like the dates.
			return CourseList.parse(http_get(appContext, URLs.getInstance().COURSE_WEEKLY_LIST, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate, "studentId", studentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** COURSE_DETAIL_INFO, GET, id, courseStudentId → Course */
	public static Course getCourseDetailInfo(AppContext appContext, int id, int courseStudentId) throws AppException {
		try {
			return Course.parse(http_get(appContext, URLs.getInstance().COURSE_DETAIL_INFO, params("id", id,
					"courseStudentId", courseStudentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** COURSE_EVALUATE_LIST, GET, pageIndex, pageSize, startDate, endDate → CourseEvaluateList */
	public static CourseEvaluateList getCourseEvaluateList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return new CourseEvaluateList().parse(http_get(appContext, URLs.getInstance().COURSE_EVALUATE_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** COURSE_EVALUATE_DETAIL_LIST, GET, pageIndex, pageSize, startDate, endDate, id, courseStudentId → CourseCommonList */
	public static CourseCommonList getCourseEvaluateDetail(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate, int id, int courseStudentId) throws AppException {
		try {
			return CourseCommonList.parse(http_get(appContext, URLs.getInstance().COURSE_EVALUATE_DETAIL_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate,
							"id", id, "courseStudentId", courseStudentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SIGN_RECORD_LIST, GET, pageIndex, pageSize, startDate, endDate → SignRecordList */
	public static SignRecordList getSignRecordList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return new SignRecordList().parse(http_get(appContext, URLs.getInstance().SIGN_RECORD_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SIGN_RECORD_LIST(管理端刷卡记录，条目带 location), GET, pageIndex, pageSize, startDate, endDate → SignCardRecordList */
	public static SignCardRecordList getCardRecordList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			// Same address and parameters as getSignRecordList; only the parser differs,
			// SignCardRecordList here.
			return SignCardRecordList.parse(http_get(appContext, URLs.getInstance().SIGN_RECORD_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** ATTENDANCE_ABNORMAL_LIST, GET, pageIndex, pageSize, startDate, endDate → StudentAttendInfoList */
	public static StudentAttendInfoList getStudentAttendanceList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return StudentAttendInfoList.parse(http_get(appContext, URLs.getInstance().ATTENDANCE_ABNORMAL_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** STUDENT_INFO, GET, pageIndex, pageSize, startDate, endDate → StudentInfoList */
	public static StudentInfoList getStudentInfoList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return StudentInfoList.parse(http_get(appContext, URLs.getInstance().STUDENT_INFO,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** PARENT_MESSAGE_LIST, GET, pageIndex, pageSize, startDate, endDate → ParentMessageList */
	public static ParentMessageList getParentMessageList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return ParentMessageList.parse(http_get(appContext, URLs.getInstance().PARENT_MESSAGE_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * PARENT_MSG_DETAIL_LIST, GET, pageIndex, pageSize, startDate, endDate, parentMsgId, teacherMsgId, role
	 * → ParentMsgDetailList（家长端传 parentMsgId、teacherMsgId=-1；教师端相反）
	 */
	public static ParentMsgDetailList getParentMsgDetailList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate, int parentMsgId, int teacherMsgId, int role) throws AppException {
		try {
			// role and both message ids are always sent as given; none of them changes which
			// address is called.
			return ParentMsgDetailList.parse(http_get(appContext, URLs.getInstance().PARENT_MSG_DETAIL_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate,
							"parentMsgId", parentMsgId, "teacherMsgId", teacherMsgId, "role", role)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_SHIFT_INFO_LIST, GET, 无参数 → TeacherShiftInfoList（家长留言可选的老师/班级） */
	public static TeacherShiftInfoList getTeacherShiftInfoList(AppContext appContext) throws AppException {
		try {
			return TeacherShiftInfoList.parse(http_get(appContext, URLs.getInstance().TEACHER_SHIFT_INFO_LIST, params()));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_MESSAGE_LIST, GET, pageIndex, pageSize, startDate, endDate → teacherMessageList 答复，条目为 TeacherMessage */
	public static BaseListBean getTeacherMessageList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			// false selects TeacherMessage._parse for each item, the parent-side fields.
			return teacherMessages(http_get(appContext, URLs.getInstance().TEACHER_MESSAGE_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)), false);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_NOTICE_MESSAGES, GET, pageIndex, pageSize, startDate, endDate → teacherMessageList 答复，条目为 TeacherMessage(教师端字段) */
	public static BaseListBean getJSNoticeMessageList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			// true selects TeacherMessage._parse2 for each item, the teacher-side fields.
			return teacherMessages(http_get(appContext, URLs.getInstance().TEACHER_NOTICE_MESSAGES,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)), true);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** VIDEO_RECORD_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate, campusId → VideoCameraList */
	public static VideoCameraList getVideoCameraList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startDate, String endDate, String campusId) throws AppException {
		try {
			return VideoCameraList.parse(http_get(appContext, URLs.getInstance().VIDEO_RECORD_LIST, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate, "campusId", campusId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** VIDEO_RECORD_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate, campusId → VideoCampusCameraList */
	public static VideoCampusCameraList getVideoCampusCameraList(AppContext appContext, int catalog, int pageIndex,
			int pageSize, String startDate, String endDate, String campusId) throws AppException {
		try {
			// Same address and parameters as getVideoCameraList; only the parser differs.
			return VideoCampusCameraList.parse(http_get(appContext, URLs.getInstance().VIDEO_RECORD_LIST, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate, "campusId", campusId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** VIDEO_COMPUS_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate → VideoCompusList */
	public static VideoCompusList getVideoCompusList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return VideoCompusList.parse(http_get(appContext, URLs.getInstance().VIDEO_COMPUS_LIST, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** VIDEO_RECORD_CAMERA, GET, catalog, pageIndex, pageSize, startTime, endTime(yyyyMMddHHmmss), serialNo → VideoFileList */
	public static VideoFileList getVideoFileList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startTime, String endTime, String serialNo) throws AppException {
		try {
			// The time parameters go out as startTime and endTime, not as startDate and endDate
			// like the other lists.
			return VideoFileList.parse(http_get(appContext, URLs.getInstance().VIDEO_RECORD_CAMERA, params("catalog", catalog,
					"pageIndex", pageIndex, "pageSize", pageSize, "startTime", startTime, "endTime", endTime, "serialNo", serialNo)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_COURSE_LIST, GET, pageIndex, pageSize, startDate, endDate → CourseList（教师课程） */
	public static CourseList getTeacherCourseList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return CourseList.parse(http_get(appContext, URLs.getInstance().TEACHER_COURSE_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_EVALUATE_COURSE_LIST, GET, pageIndex, pageSize, startDate, endDate → CourseList（可点评的课程） */
	public static CourseList getTeacherEvaluateCourseList(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate) throws AppException {
		try {
			return CourseList.parse(http_get(appContext, URLs.getInstance().TEACHER_EVALUATE_COURSE_LIST,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_EVALUATE_STUDENT_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate, courseId → EvaluateStudentList */
	public static EvaluateStudentList getEvaluateStudentList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startDate, String endDate, int courseId) throws AppException {
		try {
			return EvaluateStudentList.parse(http_get(appContext, URLs.getInstance().TEACHER_EVALUATE_STUDENT_LIST,
					params("catalog", catalog, "pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate,
							"endDate", endDate, "courseId", courseId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_EVALUATE_DETAIL, GET, pageIndex, pageSize, startDate, endDate, id, courseStudentId → EvaluateMessageList */
	public static EvaluateMessageList getEvaluateMessageListDetail(AppContext appContext, int pageIndex, int pageSize,
			String startDate, String endDate, int id, int courseStudentId) throws AppException {
		try {
			return EvaluateMessageList.parse(http_get(appContext, URLs.getInstance().TEACHER_EVALUATE_DETAIL,
					params("pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate, "endDate", endDate,
							"id", id, "courseStudentId", courseStudentId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** XGS_COURSE_STUDENT_LIST, GET, catalog, pageIndex, pageSize, startDate, endDate, courseId → XGStudentList */
	public static XGStudentList getCourseStudentList(AppContext appContext, int catalog, int pageIndex, int pageSize,
			String startDate, String endDate, int courseId) throws AppException {
		try {
			return XGStudentList.parse(http_get(appContext, URLs.getInstance().XGS_COURSE_STUDENT_LIST,
					params("catalog", catalog, "pageIndex", pageIndex, "pageSize", pageSize, "startDate", startDate,
							"endDate", endDate, "courseId", courseId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_SHIFT_LIST, GET, 无参数 → ShiftInfoList（教师的班级） */
	public static ShiftInfoList getShiftInfoList(AppContext appContext) throws AppException {
		try {
			return ShiftInfoList.parse(http_get(appContext, URLs.getInstance().TEACHER_SHIFT_LIST, params()));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** TEACHER_STUDENT_LIST, GET, shiftId → ShiftStudentList */
	public static ShiftStudentList getShiftStudents(AppContext appContext, int shiftId) throws AppException {
		try {
			return ShiftStudentList.parse(http_get(appContext, URLs.getInstance().TEACHER_STUDENT_LIST, params("shiftId", shiftId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** STUDENT_INFO_LIST, GET, courseId → SignInfoList（课程的学生及考勤） */
	public static SignInfoList getSignInfoList(AppContext appContext, int courseId) throws AppException {
		try {
			return SignInfoList.parse(http_get(appContext, URLs.getInstance().STUDENT_INFO_LIST, params("courseId", courseId)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SET_COURSE_STUDENTS, POST, courseId, value, opt, memo → AttendanceResult */
	public static AttendanceResult sendStudentSign(AppContext appContext, int courseId, String value, int opt,
			String memo) throws AppException {
		try {
			// courseId and opt are always sent; a null value or memo is dropped from the form.
			return AttendanceResult.parse(_post(appContext, URLs.getInstance().SET_COURSE_STUDENTS,
					params("courseId", courseId, "value", value, "opt", opt, "memo", memo)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * SAVE_COMMENT, POST multipart, action=courseComment, courseStudentId, teacherId, classMasterId, content,
	 * contentLength, 文件 voice、image → Result
	 */
	public static Result saveCourseCommentReply(AppContext appContext, int courseStudentId, int teacherId,
			String content, File voice, File image, int contentLength, int classMasterId) throws AppException {
		try {
			// voice and image are File values, so _postMultipart sends them as file parts; a null
			// file is dropped by params and that part is absent. contentLength goes as a plain
			// field.
			return Result.parse(_postMultipart(appContext, URLs.getInstance().SAVE_COMMENT, params("action", "courseComment",
					"courseStudentId", courseStudentId, "teacherId", teacherId, "classMasterId", classMasterId,
					"content", content, "contentLength", contentLength, "voice", voice, "image", image)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * SAVE_COMMENT, POST multipart, action=teacherReply 或 parentReply, id, role, content, contentLength,
	 * 文件 voice、image → Result（家长留言的回复）
	 */
	public static Result saveMessageReply(AppContext appContext, String action, int id, int role, String content,
			File voice, File image, int contentLength) throws AppException {
		try {
			// The action value picks the kind of reply on the shared SAVE_COMMENT address.
			return Result.parse(_postMultipart(appContext, URLs.getInstance().SAVE_COMMENT, params("action", action,
					"id", id, "role", role, "content", content, "contentLength", contentLength, "voice", voice, "image", image)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SAVE_COMMENT, POST, action=parentMessage, teacherId, shiftName, content → Result（新留言） */
	public static Result saveParentComment(AppContext appContext, int teacherId, String shiftName, String content)
			throws AppException {
		try {
			// Same address as the multipart saves, but sent as a urlencoded form because no files
			// are attached.
			return Result.parse(_post(appContext, URLs.getInstance().SAVE_COMMENT, params("action", "parentMessage",
					"teacherId", teacherId, "shiftName", shiftName, "content", content)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SAVE_COMMENT, POST, action=courseContent, courseId, content → Result（课程的上课内容） */
	public static Result saveCourseContent(AppContext appContext, int courseId, String content) throws AppException {
		try {
			return Result.parse(_post(appContext, URLs.getInstance().SAVE_COMMENT, params("action", "courseContent",
					"courseId", courseId, "content", content)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * SAVE_COMMENT, POST multipart, action=noticeMessage, type, shiftId, studentIds, subject, content,
	 * 文件 image → Result（教师发通知）
	 */
	public static Result saveMsgComment(AppContext appContext, int type, int shiftId, String studentIds,
			String subject, String content, File image) throws AppException {
		try {
			// type and shiftId are always sent; studentIds goes as the single string the caller
			// built.
			return Result.parse(_postMultipart(appContext, URLs.getInstance().SAVE_COMMENT, params("action", "noticeMessage",
					"type", type, "shiftId", shiftId, "studentIds", studentIds, "subject", subject, "content", content,
					"image", image)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** SAVE_COMMENT, POST, action=feedback, content, mail, qq, tel, sys, ver → Result */
	public static Result saveFeedBack(AppContext appContext, FeedbackInfo fb) throws AppException {
		try {
			// Any FeedbackInfo field whose getter returns null is left out of the form.
			return Result.parse(_post(appContext, URLs.getInstance().SAVE_COMMENT, params("action", "feedback",
					"content", fb.getContent(), "mail", fb.getMail(), "qq", fb.getQq(), "tel", fb.getTel(),
					"sys", fb.getSys(), "ver", fb.getVer())));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}
}
