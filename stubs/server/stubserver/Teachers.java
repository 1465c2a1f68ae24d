/*
 * Stand-in for the school's server (see SchoolServer): the teacher's and staff's side. Their lessons,
 * the sign-in of a lesson's students, evaluations of students with the replies exchanged, the class
 * notices a teacher sends to parents, the classes and their students, and the staff's student list.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.SchoolServer.Fail;
import stubserver.SchoolServer.Rec;
import stubserver.SchoolServer.Req;

/**
 * Registers the teacher and staff actions on the server. Each lesson lookup goes through
 * Lists.lessonsOf, so an id outside the user's own shifts ends in a Fail. SetCourseStudents sets a
 * lesson's status and its students' marks according to opt: 2 cancels the lesson, -1 resets it,
 * and any other value applies the per-student fields and marks the lesson as held. It then returns
 * the present, charged and absent counts. courseContent and notice write the request's content
 * into a lesson or into a new tmessage record.
 */
final class Teachers {

	private Teachers() {
	}

	static void register(SchoolServer s) {
		s.action("GetTeacherCourse", "courseList", (q, x) -> {
			String[] range = q.range(30, 7);
			List<Rec> all = new ArrayList<>();
			for (Rec l : Lists.lessonsOf(q.user()))
				if (Req.in(range, l.get("date")))
					all.add(0, l);
			for (Rec l : q.page(x, all, range))
				Lists.course(x, "course", q.user(), l, null);
		});
		s.action("GetCourseStudents", "dalrotia", (q, x) -> {
			Rec l = lesson(q);
			x.open("courseInfo").el("cId", l.get("id")).el("cStartTime", l.get("date") + " " + l.get("start"))
					.el("cEndTime", l.get("date") + " " + l.get("end")).el("cStatus", l.get("status")).close();
			for (Rec m : Lists.marksOfLesson(q.school(), l)) {
				Rec cause = q.school().byId("cause", m.get("cause"));
				x.open("student").el("cId", m.get("student")).el("cName", q.school().byId("student", m.get("student")).get("name"))
						.rec(m, "cIfCost", "ifCost", "cAttendance", "attendance").el("cAbsentCause", cause == null ? "" : cause.get("name"))
						.el("cAbsentCauseID", m.num("cause")).el("cStatus", l.get("status")).close();
			}
			for (Rec c : q.school().kids("cause"))
				x.open("item").rec(c, "cId", "id", "cName", "name").close();
		});
		s.action("SetCourseStudents", "dalrotia", (q, x) -> {
			Rec l = lesson(q);
			int opt = q.num(1, "opt");
			if (l.is("status", 2))
				throw new Fail(2, "该课程已取消");
			if (opt == 2) {
				l.set("status", 2).set("cause", q.p("memo"));
				for (Rec m : Lists.marksOfLesson(q.school(), l))
					m.set("attendance", 0).set("ifCost", 0);
			} else if (opt == -1) {
				l.set("status", 0);
				for (Rec m : Lists.marksOfLesson(q.school(), l))
					m.set("attendance", 0).set("ifCost", 0).set("cause", 0);
			} else {
				// value: "studentId|attendance|ifCost|causeId|," for each changed student
				for (String one : q.p("value").split(",")) {
					String[] f = one.split("\\|");
					if (f.length < 3)
						continue;
					Rec m = Lists.markOf(l, f[0]);
					if (m == null)
						throw new Fail(2, "学生不在本课程中：" + f[0]);
					m.set("attendance", f[1]).set("ifCost", f[2]).set("cause", f.length > 3 && !f[1].equals("1") ? f[3] : "0");
				}
				l.set("status", 1);
			}
			int present = 0, cost = 0, absent = 0;
			for (Rec m : Lists.marksOfLesson(q.school(), l)) {
				present += m.is("attendance", 1) ? 1 : 0;
				cost += m.is("ifCost", 1) ? 1 : 0;
				absent += m.is("attendance", 1) ? 0 : 1;
			}
			x.el("attendance", present).el("cost", cost).el("absent", absent);
		});

		s.action("GetTeacherEvaluates", "courseList", (q, x) -> {
			String[] range = q.range(30, 0);
			List<Rec> all = new ArrayList<>();
			for (Rec l : Lists.lessonsOf(q.user()))
				if (l.is("status", 1) && Req.in(range, l.get("date")))
					all.add(0, l);
			for (Rec l : q.page(x, all, range))
				Lists.course(x, "course", q.user(), l, null);
		});
		s.action("GetEvaluateStudents", "studentList", (q, x) -> {
			Rec l = lesson(q);
			x.open("courseInfo").el("cId", l.get("id")).el("cStartTime", l.get("date") + " " + l.get("start"))
					.el("cEndTime", l.get("date") + " " + l.get("end")).el("cStatus", l.get("status")).el("cThisContent", l.get("content")).close();
			List<Rec> marks = Lists.marksOfLesson(q.school(), l);
			for (Rec m : q.page(x, marks, null))
				x.open("student").el("cId", m.get("student")).el("cName", q.school().byId("student", m.get("student")).get("name"))
						.el("cNewReply", Lists.unread(m, q.user())).el("cAttendance", m.get("attendance"))
						.el("cCommentStatus", Lists.evaluated(m) ? 1 : 0).rec(m, "cComment", "comment", "cScore", "score", "cCourseStudentId", "id").close();
		});
		s.action("GetEvaluateDetail", "messageList", (q, x) -> {
			Rec m = Lists.mark(q);
			List<Rec> all = Lists.newestFirst(m.kids("reply"));
			if (Lists.evaluated(m))
				all.add(new Rec("reply").set("from", m.get("commentBy").isEmpty() ? Lists.shift(Lists.lesson(m)).get("teacher") : m.get("commentBy")).set("type", 0)
						.set("content", (m.get("score").isEmpty() ? "" : m.get("score") + "分 ") + m.get("comment")).set("time", m.get("commentTime")).set("read", 1)
						.set("preview", "").set("length", 0));
			for (Rec r : q.page(x, all, null))
				x.open("message").el("cContent", r.get("content")).el("cCreateTime", r.get("time")).el("cUserName", Lists.name(q.school(), r.get("from")))
						.el("cIsSelf", r.is("from", q.user().get("id")) ? 1 : 0).el("cIsRead", r.is("read", 1) ? 1 : 0)
						.rec(r, "contentPreview", "preview", "contentType", "type", "contentLength", "length").close();
			Lists.markRead(m, q.user());
		});

		s.action("GetTeacherMessages", "teacherMessageList", (q, x) -> {
			String[] range = q.range(30, 0);
			List<Rec> all = new ArrayList<>();
			for (Rec t : q.school().kids("tmessage"))
				if (t.is("teacher", q.user().get("id")) && Req.in(range, t.get("date")))
					all.add(t);
			all.sort(Lists.newest("date"));
			for (Rec t : q.page(x, all, range))
				Lists.teacherMessage(x.open("teacherMessage"), q.school(), t, "").el("TeacherMsgInfoContent", t.get("content")).close();
		});
		s.action("GetTeacherMessage", "teacherMessageList", (q, x) -> {
			Rec t = null;
			for (Rec one : q.school().kids("tmessage"))
				if (one.is("id", q.p("id")) && one.is("teacher", q.user().get("id")))
					t = one;
			if (t == null)
				throw new Fail(2, "通知不存在");
			Lists.teacherMessage(x.open("teacherMessage"), q.school(), t, "").el("TeacherMsgInfoContent", t.get("content")).close();
			List<String> ids = t.list("students");
			for (Rec st : q.page(x, students(q.school(), ids), null))
				x.open("student").rec(st, "cId", "id", "cName", "name").el("cIsRead", t.list("readBy").contains(st.get("id")) ? 1 : 0).close();
		});
		s.action("GetTeacherShift", "shiftList", (q, x) -> {
			for (Rec sh : q.page(x, Lists.shiftsOf(q.user()), null))
				x.open("shift").rec(sh, "cId", "id", "cName", "name").close();
			// with the classes come all of the teacher's students (a notice without a chosen class, shiftId 0)
			for (Rec st : Lists.studentsOf(q.user()))
				x.open("student").rec(st, "cId", "id", "cName", "name").close();
		});
		s.action("GetShiftStudents", "studentList", (q, x) -> {
			Rec sh = null;
			for (Rec one : Lists.shiftsOf(q.user()))
				if (one.is("id", q.p("shiftId")))
					sh = one;
			if (sh == null)
				throw new Fail(2, "班级不存在");
			for (Rec st : q.page(x, students(q.school(), sh.list("students")), null))
				x.open("student").rec(st, "cId", "id", "cName", "name").close();
		});
		s.action("GetMyStudents", "studentList", (q, x) -> {
			List<Rec> all = Lists.studentsOf(q.user());
			if (q.num(0, "courseId") > 0) {
				all.clear();
				for (Rec m : Lists.marksOfLesson(q.school(), lesson(q)))
					all.add(q.school().byId("student", m.get("student")));
			}
			// the app reads no page count for this list (XGStudentList), so the whole list is one page
			x.el("pageSize", all.size()).el("pageIndex", 1).el("totalCount", all.size()).el("pageCount", 1);
			for (Rec st : all)
				x.open("student").rec(st, "cId", "id", "cName", "name").close();
		});
	}

	/** The teacher writes what a lesson covered. */
	static void courseContent(Req q) throws Fail {
		String text = q.p("content");
		if (text.isBlank())
			throw new Fail(2, "内容不能为空");
		lesson(q).set("content", text);
	}

	/**
	 * A class notice from the teacher to the chosen students of one of the teacher's classes, or with
	 * shiftId 0 (no class chosen) to chosen students of any of the teacher's classes.
	 */
	static Rec notice(SchoolServer s, Req q) throws Fail {
		Rec sh = null;
		for (Rec one : Lists.shiftsOf(q.user()))
			if (one.is("id", q.p("shiftId")))
				sh = one;
		List<String> pool = new ArrayList<>();
		if (sh != null)
			pool = sh.list("students");
		else if (q.num(0, "shiftId") == 0)
			for (Rec st : Lists.studentsOf(q.user()))
				pool.add(st.get("id"));
		else
			throw new Fail(2, "请选择班级");
		List<String> chosen = new ArrayList<>();
		for (String id : q.p("studentIds").split("[|,]"))
			if (pool.contains(id.trim()))
				chosen.add(id.trim());
		if (chosen.isEmpty())
			chosen = pool;
		String subject = q.p("subject");
		if (subject.isEmpty())
			throw new Fail(2, "标题不能为空");
		Rec t = new Rec("tmessage").set("id", s.newId()).set("teacher", q.user().get("id")).set("shift", sh == null ? "" : sh.get("id"))
				.set("type", q.num(0, "type")).set("subject", subject).set("date", SchoolServer.now())
				.set("content", q.p("content")).set("students", String.join(",", chosen)).set("readBy", "");
		Req.Upload image = q.file("image");
		if (image != null)
			t.set("content", t.get("content") + "\n[图片] " + s.store(image));
		return q.school().add(t);
	}

	private static Rec lesson(Req q) throws Fail {
		for (Rec l : Lists.lessonsOf(q.user()))
			if (l.is("id", q.p("courseId", "id")))
				return l;
		throw new Fail(2, "没有找到该课程");
	}

	private static List<Rec> students(Rec school, List<String> ids) {
		List<Rec> out = new ArrayList<>();
		for (String id : ids)
			if (school.byId("student", id) != null)
				out.add(school.byId("student", id));
		return out;
	}
}
