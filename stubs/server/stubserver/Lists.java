/*
 * Stand-in for the school's server (see SchoolServer): what parents and students read and post, and
 * the management client (school code starting with g) reads the same way: school notices, sign-in
 * records, student info, lessons, course evaluations with their replies, parent messages and the
 * teachers' messages to parents; plus the lookups over the records that the other areas share.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.SchoolServer.Fail;
import stubserver.SchoolServer.Rec;
import stubserver.SchoolServer.Req;
import stubserver.SchoolServer.Xml;

final class Lists {

	private Lists() {
	}

	static final String[] STATUS = { "未上课", "已上课", "已取消" };

	static void register(SchoolServer s) {
		s.action("GetPublicInfoList", "publicInfoList", (q, x) -> {
			String[] range = q.p("startDate").isEmpty() ? new String[] { "1900-01-01", SchoolServer.today() } : q.range(0, 0);
			List<Rec> all = new ArrayList<>();
			for (Rec n : q.school().kids("notice"))
				if (Req.in(range, n.get("date")))
					all.add(n);
			all.sort(newest("date"));
			for (Rec n : q.page(x, all, range))
				x.open("publicInfo").rec(n, "cId", "id", "cTitle", "title", "cContent", "content", "cCreateDate", "date", "cFullName", "author")
						.el("isRead", n.list("readBy").contains(q.user().get("id")) ? "已读" : "未读").el("url", noticeUrl(s, n)).close();
		});
		s.action("GetPublicInfo", "newsDetailInfo", (q, x) -> {
			Rec n = read(q, notice(q));
			x.rec(n, "lblcsubject", "title", "lblcFullName", "author", "lblccreateTime", "date", "lblcContent", "content");
			x.open("news").rec(n, "cId", "id", "cTitle", "title", "cContent", "content", "cCreateDate", "date", "cFullName", "author")
					.el("isRead", 1).el("url", noticeUrl(s, n)).close();
		});
		s.raw("student/publicinfo.aspx", q -> {
			Rec n = q.user() == null ? notice(q) : read(q, notice(q));
			return page(n.get("title"), n.get("author") + " " + n.get("date"), n.get("content"));
		});

		s.action("GetSignRecordList", "signRecordList", (q, x) -> {
			// the management client's card records come from the same action, each with its location
			String[] range = q.range(30, 0);
			boolean cards = q.school().get("code").toLowerCase().startsWith("g");
			String sid = student(q).get("id");
			List<Rec> all = new ArrayList<>();
			for (Rec r : q.school().kids(cards ? "card" : "sign"))
				if (r.is("student", sid) && Req.in(range, r.get("time")))
					all.add(r);
			all.sort(newest("time"));
			List<Rec> page = q.page(x, all, range);
			int i = all.indexOf(page.isEmpty() ? null : page.get(0));
			for (Rec r : page)
				x.open("signRecord").el("cId", ++i).rec(r, "cTime", "time", "cFlag", "flag", "cMode", "mode", "location", "location").close();
		});

		s.action("GetStudentInfo", "courseRecordList", (q, x) -> {
			Rec st = student(q);
			double total = 0;
			for (Rec p : st.kids("pay"))
				total += p.dec("payFact");
			x.el("studentId", st.get("id")).el("name", st.get("name")).el("school", q.school().get("name"))
					.el("studentGradeName", st.get("grade")).rec(st, "smstel", "smstel", "livePlace", "livePlace").el("costTotal", Media.money(total));
			for (Rec h : st.kids("hours"))
				x.open("courseRecord").rec(h, "className", "className", "totalAmount", "totalAmount", "unit", "unit", "disTimes", "disTimes",
						"remainTimes", "remainTimes").close();
			for (Rec p : st.kids("pay"))
				x.open("costRecord").rec(p, "costDate", "date", "receiptNo", "receiptNo", "payFact", "payFact", "shiftName", "shiftName",
						"amount", "amount").close();
		});

		s.action("GetCourseWeeklyList", "courseList", (q, x) -> courses(q, x, q.range(SchoolServer.todayDow() - 1, 7 - SchoolServer.todayDow()), false));
		s.action("GetCourseList", "courseList", (q, x) -> courses(q, x, q.range(30, 30), true));
		s.action("GetCourseInfo", "dalrotia", (q, x) -> {
			Rec[] lm = lessonAndMark(q);
			course(x, "courseInfo", q.user(), lm[0], lm[1]);
		});
		s.raw("student/courseinfo.aspx", q -> {
			Rec[] lm = lessonAndMark(loggedIn(q));
			Rec l = lm[0], shift = shift(l);
			return page(shift.get("name"), l.get("date") + " " + l.get("start") + "~" + l.get("end") + " " + room(l) + " " + teacherName(l),
					STATUS[l.num("status")] + "：" + l.get("content"));
		});

		s.action("GetCourseEvaluateList", "courseEvalutionList", (q, x) -> {
			String[] range = q.range(30, 0);
			List<Rec> all = new ArrayList<>();
			for (Rec m : marksOf(q.user()))
				if (evaluated(m) && Req.in(range, lesson(m).get("date")))
					all.add(m);
			all.sort(Comparator.comparing((Rec m) -> lesson(m).get("date")).reversed());
			for (Rec m : q.page(x, all, range)) {
				Rec l = lesson(m);
				x.open("courseEvalution").el("cId", m.get("id")).el("courseStudentId", m.get("id")).el("teacherId", shift(l).get("teacher"))
						.el("isEvaluate", m.is("read", 1) && unread(m, q.user()) == 0 ? "已查看" : "未查看").el("classDateTime", dayAndTime(l))
						.el("classDate", l.get("date")).el("className", shift(l).get("name")).el("teacherName", teacherName(l))
						.el("lastCommonTime", lastTime(m)).el("classRoom", room(l)).close();
			}
		});
		s.action("GetCourseDetailList", "commonList", (q, x) -> {
			Rec m = mark(q);
			Rec l = lesson(m), shift = shift(l);
			x.el("classDateTime", dayAndTime(l)).el("className", shift.get("name")).el("teacherName", teacherName(l))
					.el("classStatus", STATUS[l.num("status")]).el("classDate", l.get("date")).el("classRoom", room(l))
					.el("classContent", l.get("content")).rec(m, "commentContent", "comment", "commentTime", "commentTime", "commentScore", "score")
					.el("teacherId", shift.get("teacher")).el("classMasterId", shift.get("staff").isEmpty() ? 0 : shift.get("staff"));
			List<Rec> replies = newestFirst(m.kids("reply"));
			for (Rec r : q.page(x, replies, null))
				x.open("commonInfo").el("cId", r.get("id")).el("commonContent", r.get("content")).el("commonCreateTime", r.get("time"))
						.el("commonTeacherName", name(q.school(), r.get("from"))).el("commonType", r.is("from", q.user().get("id")) ? 1 : 0)
						.rec(r, "contentPreview", "preview", "contentType", "type", "contentLength", "length").close();
			markRead(m, q.user());
			if (!Core.teaches(q.user()))
				m.set("read", 1);
		});

		s.action("GetParentMessageList", "parentMessageList", (q, x) -> {
			List<Rec> all = threadsOf(q.user());
			all.sort(Comparator.comparing(Lists::lastTime).reversed());
			for (Rec t : q.page(x, all, null)) {
				Rec last = t.kids.isEmpty() ? null : newestFirst(t.kids("msg")).get(0);
				x.open("parentMessage").rec(t, "teacherId", "teacher", "studentId", "student").el("teacherName", name(q.school(), t.get("teacher")))
						.el("studentName", q.school().byId("student", t.get("student")).get("name")).el("newCount", unread(t, q.user()))
						.el("lastTime", last == null ? "" : last.get("time")).el("lastContent", last == null ? "" : preview(last))
						.el("teacherRole", t.get("role")).close();
			}
		});
		s.action("GetParentMessageInfo", "ParentMsgDetailList", (q, x) -> {
			Rec t = thread(q);
			List<Rec> msgs = newestFirst(t.kids("msg"));
			Rec first = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
			String teacher = name(q.school(), t.get("teacher")), student = q.school().byId("student", t.get("student")).get("name");
			x.el("lblTeacherName", teacher).el("className", shiftNames(q.school(), t)).el("lblCreateTime", first == null ? "" : first.get("time"))
					.el("lblContent", first == null ? "" : preview(first));
			for (Rec m : q.page(x, msgs, null)) {
				Rec from = user(q.school(), m.get("from"));
				x.open("ParentMsgDetailInfo").el("content", m.get("content")).el("createTime", m.get("time")).el("studentName", student)
						.el("teacherName", teacher).el("type", Core.teaches(from) ? from.get("role") : "3").el("status", m.is("read", 1) ? 1 : 0)
						.rec(m, "contentPreview", "preview", "contentType", "type", "contentLength", "length").close();
			}
			markRead(t, q.user());
		});
		s.raw("student/parentmessageinfo.aspx", q -> {
			Rec t = thread(loggedIn(q));
			StringBuilder b = new StringBuilder();
			for (Rec m : t.kids("msg"))
				b.append(name(q.school(), m.get("from"))).append(' ').append(m.get("time")).append("：").append(preview(m)).append('\n');
			return page(name(q.school(), t.get("teacher")), shiftNames(q.school(), t), b.toString());
		});
		s.action("GetTeacherShiftList", "teacherShiftList", (q, x) -> {
			for (Rec shift : shiftsOf(q.user()))
				for (String role : new String[] { "teacher", "staff" })
					if (!shift.get(role).isEmpty()) {
						Rec t = user(q.school(), shift.get(role));
						x.open("teacherShift").el("teacherId", t.get("id")).el("teacherName", t.get("name")).el("shiftId", shift.get("id"))
								.el("shiftName", shiftLabel(shift, t)).el("teacherRole", t.get("role")).close();
					}
		});

		s.action("GetTeacherMessageList", "teacherMessageList", (q, x) -> {
			String sid = student(q).get("id");
			String[] range = q.range(30, 0);
			List<Rec> all = new ArrayList<>();
			for (Rec t : q.school().kids("tmessage"))
				if (t.list("students").contains(sid) && Req.in(range, t.get("date")))
					all.add(t);
			all.sort(newest("date"));
			for (Rec t : q.page(x, all, range))
				teacherMessage(x.open("teacherMessage"), q.school(), t, sid).el("TeacherMsgInfoContent", t.get("content")).close();
		});
		s.action("GetTeacherMsgInfo", "dalrotia", (q, x) -> {
			Rec t = tmessage(q);
			String sid = Core.teaches(q.user()) ? "" : student(q).get("id");
			teacherMessage(x.open("teacherMessage"), q.school(), t, sid).el("TeacherMsgInfoContent", t.get("content")).close();
			if (!sid.isEmpty() && !t.list("readBy").contains(sid))
				t.set("readBy", (t.get("readBy") + "," + sid).replaceAll("^,", ""));
		});
		s.raw("student/teachermessageinfo.aspx", q -> {
			Rec t = tmessage(q);
			return page(t.get("subject"), name(q.school(), t.get("teacher")) + " " + t.get("date"), t.get("content"));
		});
	}

	// ---------------------------------------------------------------- writers

	/** One lesson as the course parsers read it, for the given viewer (and the viewer's student's mark, if any). */
	static Xml course(Xml x, String tag, Rec viewer, Rec l, Rec mark) {
		return course(x, tag, viewer, l, mark, l.get("date"));
	}

	static Xml course(Xml x, String tag, Rec viewer, Rec l, Rec mark, String classDate) {
		Rec shift = shift(l), school = l.school();
		int students = 0, present = 0, evaluatedCount = 0, newReplies = 0;
		for (Rec m : marksOfLesson(school, l)) {
			students++;
			if (m.is("attendance", 1))
				present++;
			if (evaluated(m))
				evaluatedCount++;
			newReplies += unread(m, viewer);
		}
		x.open(tag).el("cId", l.get("id")).el("courseStudentId", mark == null ? 0 : mark.get("id"))
				.el("isEvaluate", mark != null && evaluated(mark) ? 1 : 0).el("classDate", classDate).el("classDateTime", time(l))
				.el("className", shift.get("name")).el("classContent", l.get("content")).el("teacherName", teacherName(l))
				.el("classStatus", STATUS[l.num("status")]).el("cStartTime", l.get("date") + " " + l.get("start"))
				.el("cEndTime", l.get("date") + " " + l.get("end")).el("cStatus", l.get("status")).el("cClassroom", room(l))
				.el("cStudentCount", students).el("cAttendance", present).el("cShiftName", shift.get("name"))
				.el("cEvaluateCount", evaluatedCount).el("cNewReply", newReplies);
		return x.close();
	}

	private static void courses(Req q, Xml x, String[] range, boolean paged) throws Fail {
		// a teacher or staff sees all their lessons, or the lessons of the student they chose
		Rec user = q.user(), st = Core.teaches(user) && q.num(0, "studentId") <= 0 ? null : student(q);
		List<Rec> all = new ArrayList<>();
		for (Rec l : lessonsOf(user))
			if (Req.in(range, l.get("date")) && (st == null || shift(l).list("students").contains(st.get("id"))))
				all.add(l);
		if (!paged)
			x.el("pageSize", all.size()).el("pageIndex", 1).el("totalCount", all.size()).el("pageCount", 1).el("startDate", range[0])
					.el("endDate", range[1]);
		// the management client's week has its dates as yy-MM-dd
		boolean shortDate = !paged && q.school().get("code").toLowerCase().startsWith("g");
		for (Rec l : paged ? q.page(x, all, range) : all)
			course(x, "course", user, l, st == null ? null : markOf(l, st.get("id")), shortDate ? l.get("date").substring(2) : l.get("date"));
	}

	static Xml teacherMessage(Xml x, Rec school, Rec t, String sid) {
		String typeName = t.is("type", 0) ? "作业" : "通知";
		int read = t.list("readBy").size();
		return x.el("cId", t.get("id")).el("teacherMessagecStudentId", sid.isEmpty() ? 0 : t.num("id") * 1000 + Integer.parseInt(sid) % 1000)
				.el("ifRead", t.list("readBy").contains(sid) ? "已读" : "未读").el("teacherName", name(school, t.get("teacher"))).el("createTime", t.get("date"))
				.el("type", typeName).el("subject", t.get("subject")).el("cType", t.get("type")).el("cTypeName", typeName)
				.el("cShiftName", t.get("shift").isEmpty() ? "全部班级" : school.byId("shift", t.get("shift")).get("name")).el("cSubject", t.get("subject")).el("cCreateTime", t.get("date"))
				.el("cStudentCount", t.list("students").size()).el("cIsReadCount", read);
	}

	/** A plain HTML page (the student/*.aspx pages the app opens in a browser view). */
	static String page(String title, String line, String content) {
		return "<html><head><meta charset=\"utf-8\"><title>" + Xml.esc(title) + "</title></head><body><h3 id=\"lblcsubject\">" + Xml.esc(title)
				+ "</h3><p id=\"lblccreateTime\">" + Xml.esc(line) + "</p><div id=\"lblcContent\">" + Xml.esc(content).replace("\n", "<br/>")
				+ "</div></body></html>";
	}

	private static String noticeUrl(SchoolServer s, Rec n) {
		return "http://" + s.schoolHost() + "/student/PublicInfo.aspx?id=" + n.get("id");
	}

	// ---------------------------------------------------------------- lookups

	static Rec user(Rec school, String id) {
		Rec u = school.byId("user", id);
		return u == null ? new Rec("user").set("id", id) : u;
	}

	static String name(Rec school, String userId) {
		return user(school, userId).get("name");
	}

	/** The student a parent or student sees: the one asked for when it is theirs, else their own. */
	static Rec student(Req q) throws Fail {
		Rec user = q.user(), school = q.school();
		String asked = q.p("studentId");
		List<Rec> mine = studentsOf(user);
		for (Rec st : mine)
			if (st.is("id", asked))
				return st;
		Rec own = school.byId("student", user.get("student"));
		if (own != null)
			return own;
		if (!mine.isEmpty())
			return mine.get(0);
		throw new Fail(2, "没有学生信息");
	}

	static List<Rec> shiftsOf(Rec user) {
		Rec school = user.school();
		String uid = user.get("id");
		List<Rec> out = new ArrayList<>();
		for (Rec sh : school.kids("shift"))
			if (user.num("role") >= 1024 || sh.is("teacher", uid) || sh.is("staff", uid)
					|| (!Core.teaches(user) && sh.list("students").contains(user.get("student"))))
				out.add(sh);
		return out;
	}

	static List<Rec> studentsOf(Rec user) {
		Rec school = user.school();
		List<Rec> out = new ArrayList<>();
		if (!Core.teaches(user)) {
			Rec st = school.byId("student", user.get("student"));
			if (st != null)
				out.add(st);
			return out;
		}
		for (Rec st : school.kids("student"))
			for (Rec sh : shiftsOf(user))
				if (sh.list("students").contains(st.get("id")) && !out.contains(st))
					out.add(st);
		return out;
	}

	static List<Rec> lessonsOf(Rec user) {
		List<Rec> shifts = shiftsOf(user), out = new ArrayList<>();
		for (Rec l : user.school().kids("lesson"))
			if (shifts.contains(shift(l)))
				out.add(l);
		return out;
	}

	static List<Rec> marksOf(Rec user) {
		List<Rec> out = new ArrayList<>();
		List<Rec> lessons = lessonsOf(user);
		for (Rec m : user.school().kids("mark"))
			if (Core.teaches(user) ? lessons.contains(lesson(m)) : m.is("student", user.get("student")))
				out.add(m);
		return out;
	}

	static List<Rec> marksOfLesson(Rec school, Rec l) {
		List<Rec> out = new ArrayList<>();
		for (Rec m : school.kids("mark"))
			if (m.is("lesson", l.get("id")))
				out.add(m);
		return out;
	}

	static Rec markOf(Rec l, String studentId) {
		for (Rec m : marksOfLesson(l.school(), l))
			if (m.is("student", studentId))
				return m;
		return null;
	}

	static List<Rec> threadsOf(Rec user) {
		List<Rec> out = new ArrayList<>();
		for (Rec t : user.school().kids("thread"))
			if (Core.teaches(user) ? t.is("teacher", user.get("id")) : t.is("student", user.get("student")))
				out.add(t);
		return out;
	}

	static Rec lesson(Rec mark) {
		return mark.school().byId("lesson", mark.get("lesson"));
	}

	static Rec shift(Rec lesson) {
		return lesson.school().byId("shift", lesson.get("shift"));
	}

	static String teacherName(Rec lesson) {
		return name(lesson.school(), shift(lesson).get("teacher"));
	}

	static String room(Rec lesson) {
		return lesson.get("room").isEmpty() ? shift(lesson).get("room") : lesson.get("room");
	}

	static String time(Rec lesson) {
		return lesson.get("start") + "~" + lesson.get("end");
	}

	/** The day before the time, as the evaluation lists give it: "19日(周日) 09:00~10:30". */
	static String dayAndTime(Rec lesson) {
		LocalDate d = LocalDate.parse(lesson.get("date"));
		return d.getDayOfMonth() + "日(周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1) + ") " + time(lesson);
	}

	/** A class with one of its teachers or staff, as the parent-message screen lists and sends it: "钢琴A班-张老师". */
	static String shiftLabel(Rec shift, Rec teacher) {
		return shift.get("name") + "-" + teacher.get("name");
	}

	static boolean evaluated(Rec mark) {
		return !mark.get("comment").isEmpty() || !mark.get("score").isEmpty();
	}

	/** Replies or messages from others that the user has not read yet. */
	static int unread(Rec parent, Rec user) {
		int n = 0;
		for (Rec r : parent.kids)
			if (!r.is("from", user.get("id")) && !r.is("read", 1) && visibleTo(parent, user))
				n++;
		return n;
	}

	private static boolean visibleTo(Rec parent, Rec user) {
		if (parent.type.equals("thread"))
			return Core.teaches(user) ? parent.is("teacher", user.get("id")) : parent.is("student", user.get("student"));
		return Core.teaches(user) ? shiftsOf(user).contains(shift(lesson(parent))) : parent.is("student", user.get("student"));
	}

	static void markRead(Rec parent, Rec user) {
		for (Rec r : parent.kids)
			if (!r.is("from", user.get("id")))
				r.set("read", 1);
	}

	static String lastTime(Rec withReplies) {
		String t = withReplies.get("commentTime");
		for (Rec r : withReplies.kids)
			if (r.get("time").compareTo(t) > 0)
				t = r.get("time");
		return t;
	}

	static String preview(Rec msg) {
		return msg.is("type", 1) ? "[语音]" : msg.is("type", 2) ? "[图片]" : msg.get("content");
	}

	/** Newest first; of two in the same minute the one added later comes first. */
	static List<Rec> newestFirst(List<Rec> list) {
		List<Rec> out = new ArrayList<>(list);
		java.util.Collections.reverse(out);
		out.sort(newest("time"));
		return out;
	}

	static Comparator<Rec> newest(String key) {
		return Comparator.comparing((Rec r) -> r.get(key)).reversed();
	}

	private static String shiftNames(Rec school, Rec thread) {
		StringBuilder b = new StringBuilder();
		for (Rec sh : school.kids("shift"))
			if ((sh.is("teacher", thread.get("teacher")) || sh.is("staff", thread.get("teacher"))) && sh.list("students").contains(thread.get("student")))
				b.append(b.length() == 0 ? "" : "、").append(sh.get("name"));
		return b.toString();
	}

	// ---------------------------------------------------------------- records the request names

	/** For the pages: the request, when it comes from a logged-in user. */
	private static Req loggedIn(Req q) throws Fail {
		if (q.user() == null)
			throw new Fail(SchoolServer.LOGIN_EXPIRED, "请先登录");
		return q;
	}

	private static Rec notice(Req q) throws Fail {
		Rec school = q.user() == null ? null : q.school();
		for (Rec n : school == null ? q.s.data.all("notice") : school.kids("notice"))
			if (n.is("id", q.p("id")))
				return n;
		throw new Fail(2, "公告不存在");
	}

	private static Rec read(Req q, Rec n) {
		String uid = q.user().get("id");
		if (!n.list("readBy").contains(uid))
			n.set("readBy", (n.get("readBy") + "," + uid).replaceAll("^,", ""));
		return n;
	}

	/** The lesson-student record named by courseStudentId (or id), if the user may see it. */
	static Rec mark(Req q) throws Fail {
		String id = q.p("courseStudentId");
		if (id.isEmpty() || id.equals("0") || id.equals("-1"))
			id = q.p("id");
		for (Rec m : marksOf(q.user()))
			if (m.is("id", id))
				return m;
		throw new Fail(2, "没有找到该课堂记录");
	}

	/** A lesson (by id or cId) and, for a parent or student, their own mark of it. */
	static Rec[] lessonAndMark(Req q) throws Fail {
		Rec user = q.user();
		String cs = q.p("courseStudentId");
		if (!cs.isEmpty() && !cs.equals("0") && !cs.equals("-1")) {
			for (Rec m : marksOf(user))
				if (m.is("id", cs))
					return new Rec[] { lesson(m), m };
		}
		for (Rec l : lessonsOf(user))
			if (l.is("id", q.p("id", "courseId")))
				return new Rec[] { l, Core.teaches(user) ? null : markOf(l, user.get("student")) };
		throw new Fail(2, "没有找到该课程");
	}

	/**
	 * The thread of a parent and a teacher. The app names it by teacherId + studentId: a parent sends
	 * it as the first id, a teacher as the second; either side knows its own half.
	 */
	static Rec thread(Req q) throws Fail {
		Rec user = q.user();
		int sum = Math.max(q.num(-1, "parentMsgId"), q.num(-1, "teacherMsgId"));
		if (sum <= 0)
			sum = q.num(-1, "id");
		for (Rec t : threadsOf(user))
			if (t.num("teacher") + t.num("student") == sum)
				return t;
		if (!Core.teaches(user)) {
			Rec st = student(q), teacher = teacherOf(user, String.valueOf(sum - st.num("id")));
			if (teacher != null)
				return user.school().add(new Rec("thread").set("teacher", teacher.get("id")).set("student", st.get("id")).set("role", teacher.get("role")));
		}
		throw new Fail(2, "没有找到该留言");
	}

	private static Rec tmessage(Req q) throws Fail {
		Rec school = q.user() == null ? null : q.school();
		for (Rec t : school == null ? q.s.data.all("tmessage") : school.kids("tmessage"))
			if (t.is("id", q.p("id")))
				return t;
		throw new Fail(2, "留言不存在");
	}

	/** A teacher or staff member of one of the parent's classes, by id. */
	private static Rec teacherOf(Rec parent, String id) {
		for (Rec sh : shiftsOf(parent))
			if (sh.is("teacher", id) || sh.is("staff", id))
				return parent.school().byId("user", id);
		return null;
	}

	/**
	 * A parent's new message to one of the student's teachers, or a teacher's message to the class chosen
	 * (its shift name "class-teacher" with that teacher's id), or with none chosen to all the teacher's students.
	 */
	static void newMessage(SchoolServer s, Req q) throws Fail {
		Rec user = q.user(), school = q.school();
		if (Core.teaches(user)) {
			String text = q.p("content"), tid = q.p("teacherId");
			if (text.isEmpty())
				throw new Fail(2, "发送内容不能为空");
			Rec chosen = null;
			for (Rec sh : shiftsOf(user))
				if ((sh.is("teacher", tid) || sh.is("staff", tid)) && q.p("shiftName").equals(shiftLabel(sh, user(school, tid))))
					chosen = sh;
			if (chosen == null && !q.p("shiftName").isEmpty())
				throw new Fail(2, "请选择班级");
			List<String> ids = new ArrayList<>();
			for (Rec st : studentsOf(user))
				if (chosen == null || chosen.list("students").contains(st.get("id")))
					ids.add(st.get("id"));
			school.add(new Rec("tmessage").set("id", s.newId()).set("teacher", user.get("id")).set("shift", chosen == null ? "" : chosen.get("id")).set("type", 1)
					.set("subject", text.length() > 20 ? text.substring(0, 20) : text).set("date", SchoolServer.now()).set("content", text)
					.set("students", String.join(",", ids)).set("readBy", ""));
			return;
		}
		Rec st = student(q), teacher = teacherOf(user, q.p("teacherId"));
		if (teacher == null)
			throw new Fail(2, "请选择老师");
		Rec thread = null;
		for (Rec t : threadsOf(user))
			if (t.is("teacher", teacher.get("id")))
				thread = t;
		Rec m = message(s, q, "msg");
		if (thread == null)
			thread = school.add(new Rec("thread").set("teacher", teacher.get("id")).set("student", st.get("id")).set("role", teacher.get("role")));
		thread.add(m);
	}

	/**
	 * A reply in a lesson's evaluation. A teacher's (or staff member's) first text on a student not yet
	 * evaluated becomes the evaluation itself, kept with its writer.
	 */
	static void courseComment(SchoolServer s, Req q) throws Fail {
		Rec m = mark(q), r = message(s, q, "reply");
		if (Core.teaches(q.user()) && r.is("type", 0) && !evaluated(m)) {
			m.set("comment", r.get("content")).set("commentTime", r.get("time")).set("commentBy", r.get("from")).set("read", 0);
			return;
		}
		m.add(r);
	}

	/** A text, voice or image message of the user, from the request's text and uploaded file. */
	static Rec message(SchoolServer s, Req q, String tag) throws Fail {
		Rec m = new Rec(tag).set("id", s.newId()).set("from", q.user().get("id")).set("time", SchoolServer.now()).set("read", 0);
		Req.Upload voice = q.file("voice"), image = q.file("image");
		String text = q.p("content");
		if (voice != null) {
			String path = s.store(voice);
			m.set("type", 1).set("content", path).set("preview", path).set("length", q.num(0, "contentLength"));
		} else if (image != null) {
			String path = s.store(image);
			m.set("type", 2).set("content", path).set("preview", path).set("length", 0);
		} else if (!text.isEmpty()) {
			m.set("type", 0).set("content", text).set("preview", "").set("length", 0);
		} else {
			throw new Fail(2, "发送内容不能为空");
		}
		return m;
	}
}
