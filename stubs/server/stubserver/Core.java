/*
 * Stand-in for the school's server (see SchoolServer): the directory that turns a school code into its
 * host, the app version file and its download, login, password change, feedback and the three home
 * pages with their counts, all computed from the records.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.SchoolServer.Fail;
import stubserver.SchoolServer.Rec;
import stubserver.SchoolServer.Req;
import stubserver.SchoolServer.Xml;

final class Core {

	private Core() {
	}

	static void register(SchoolServer s) {
		s.raw("m/app/getclienthost.aspx", q -> directory(s, q));
		s.raw("app/getclienthost.aspx", q -> directory(s, q));
		s.raw("m/app/mobileappversion.xml", q -> version(s, q));
		Rec v = s.data.kids("version").get(0);
		// The download answers with a short UTF-8 text naming the version instead of an
		// installable package, unlike the real server, whose download link gives the app's APK
		// file.
		s.raw("m/" + v.get("apk").toLowerCase(), q -> ("stand-in package of version " + v.get("name")).getBytes(StandardCharsets.UTF_8));

		s.open("LoginValidate", "dalrotia", (q, x) -> {
			String name = q.p("account");
			String pwd = q.p("pwd");
			Rec user = null;
			for (Rec u : s.data.all("user"))
				if (u.is("login", name))
					user = u;
			if (user == null)
				throw new Fail(2, "用户名不存在");
			if (!user.is("password", pwd))
				throw new Fail(3, "密码错误");
			s.login(q, user);
			x.open("user").rec(user, "cId", "id", "cLoginName", "login", "cFullName", "name", "cPassword", "password")
					.el("cUserType", type(user)).rec(user, "cRole", "role", "showCharge", "showCharge", "disableVideo", "disableVideo",
							"messageToParent", "messageToParent");
			counts(s, user, x.open("notice"));
			x.close().close();
		});
		s.action("ChangeUserPassword", "dalrotia", (q, x) -> {
			Rec user = q.user();
			String old = q.p("oldPwd"), neu = q.p("newPwd");
			if (!user.is("password", old))
				throw new Fail(2, "原密码错误");
			if (neu.isEmpty())
				throw new Fail(3, "新密码不能为空");
			user.set("password", neu);
		});
		s.action("SaveComment", "dalrotia", (q, x) -> {
			String action = q.p("action");
			if (action.equals("feedback")) {
				if (q.p("content").isEmpty())
					throw new Fail(2, "反馈内容不能为空");
				Rec fb = q.school().add(new Rec("feedback").set("user", q.user().get("id")).set("time", SchoolServer.now()));
				for (String k : new String[] { "content", "mail", "qq", "tel", "sys", "ver" })
					fb.set(k, q.p(k));
			} else if (action.equals("courseComment")) {
				Lists.courseComment(s, q);
			} else if (action.equals("parentReply") || action.equals("teacherReply")) {
				Lists.thread(q).add(Lists.message(s, q, "msg"));
			} else if (action.equals("parentMessage")) {
				Lists.newMessage(s, q);
			} else if (action.equals("courseContent")) {
				Teachers.courseContent(q);
			} else if (action.equals("noticeMessage")) {
				Teachers.notice(s, q);
			} else {
				throw new Fail(2, "未知的操作：" + action);
			}
			x.el("time", SchoolServer.now());
		});
		s.action("GetHome", "dalrotia", (q, x) -> home(s, q, x));
		s.action("GetTeacherHome", "dalrotia", (q, x) -> home(s, q, x));
		s.action("GetPrincipalHome", "dalrotia", (q, x) -> home(s, q, x));
	}

	private static Object directory(SchoolServer s, Req q) {
		String code = q.p("code");
		Xml x = new Xml("clientHost");
		for (Rec school : s.data.kids("school"))
			if (!code.isEmpty() && school.get("code").equalsIgnoreCase(code))
				return x.result(1, "操作成功").el("clientCode", school.get("code")).el("clientName", school.get("name")).el("url", s.schoolHost())
						.el("time", SchoolServer.now()).toString();
		return x.result(2, "没有找到该机构：" + code).toString();
	}

	private static Object version(SchoolServer s, Req q) {
		Rec v = s.data.kids("version").get(0);
		String url = "http://" + q.ex.getRequestHeaders().getFirst("Host") + "/m/" + v.get("apk");
		return new Xml("android").el("versionCode", v.get("code")).el("versionName", v.get("name")).el("downloadUrl", url)
				.el("updateLog", v.get("note")).toString();
	}

	/** The user type the app stores beside the role: parent or student, teacher, staff, principal. */
	private static String type(Rec user) {
		int role = user.num("role");
		return role >= 1024 ? "principal" : (role & 16) != 0 ? "staff" : (role & 4) != 0 ? "teacher" : role == 2 ? "student" : "parent";
	}

	static boolean teaches(Rec user) {
		return (user.num("role") & (4 | 16)) != 0 || user.num("role") >= 1024;
	}

	private static void home(SchoolServer s, Req q, Xml x) {
		Rec user = q.user(), school = q.school();
		x.open("notice");
		counts(s, user, x);
		if (user.num("role") >= 1024) {
			String day = q.p("date").isEmpty() ? SchoolServer.today() : SchoolServer.day(q.p("date"));
			x.el("date", day).el("baoming", Media.enrolments(school, day).size()).el("shoufei", Media.money(Media.fees(school, day)))
					.el("kehao", Media.money(Media.costs(school, day)));
		} else if (teaches(user)) {
			teacherFigures(school, user, x);
		}
		for (Rec ad : school.kids("ad"))
			x.open("adImgBean").rec(ad, "cId", "id", "imgSrc", "img", "adUrl", "url").close();
		x.close();
	}

	/** The new-item counts shown as badges: unread notices, teacher messages, evaluation replies, parent messages. */
	static void counts(SchoolServer s, Rec user, Xml x) {
		Rec school = user.school();
		String uid = user.get("id");
		int notices = 0;
		for (Rec n : school.kids("notice"))
			if (!n.list("readBy").contains(uid))
				notices++;
		x.el("publicInfoCount", notices);
		int tm = 0, ev = 0, pm = 0;
		if (teaches(user)) {
			for (Rec m : Lists.marksOf(user))
				ev += Lists.unread(m, user);
			for (Rec t : Lists.threadsOf(user))
				pm += Lists.unread(t, user);
		} else {
			String sid = user.get("student");
			for (Rec t : school.kids("tmessage"))
				if (t.list("students").contains(sid) && !t.list("readBy").contains(sid))
					tm++;
			for (Rec m : Lists.marksOf(user))
				ev += Lists.unread(m, user) + (Lists.evaluated(m) && !m.is("read", 1) ? 1 : 0);
			for (Rec t : Lists.threadsOf(user))
				pm += Lists.unread(t, user);
		}
		x.el("teacherMessageCount", tm).el("courseEvalutionCount", ev).el("parentMessageCount", pm);
	}

	/**
	 * The teacher's figures: lessons this month and how many were held; for the latest held lesson the
	 * students to evaluate and evaluated, and the students expected and present.
	 */
	private static void teacherFigures(Rec school, Rec user, Xml x) {
		String month = SchoolServer.today().substring(0, 7);
		int count = 0, held = 0;
		Rec last = null;
		for (Rec l : Lists.lessonsOf(user)) {
			if (l.get("date").startsWith(month)) {
				count++;
				if (l.is("status", 1))
					held++;
			}
			if (l.is("status", 1))
				last = l;
		}
		int students = 0, present = 0, evaluated = 0;
		List<Rec> marks = last == null ? new ArrayList<>() : Lists.marksOfLesson(school, last);
		for (Rec m : marks) {
			students++;
			if (m.is("attendance", 1))
				present++;
			if (m.is("attendance", 1) && Lists.evaluated(m))
				evaluated++;
		}
		x.el("date", last == null ? "" : last.get("date")).el("classCount", count).el("classSum", held);
		x.el("evalutionCount", present).el("evalutionSum", evaluated).el("evalutionRate", rate(evaluated, present));
		x.el("attendanceCount", students).el("attendanceSum", present).el("attendanceRate", rate(present, students));
	}

	static String rate(int part, int whole) {
		return whole == 0 ? "" : Math.round(part * 100.0 / whole) + "%";
	}
}
