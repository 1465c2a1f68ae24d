/*
 * Stand-in for the school's server (see SchoolServer): classroom cameras and their recordings
 * (api/*.ashx under the image host), campuses, the management client's card and attendance records,
 * and the principal's figures and Report pages (enrolments, fees, course costs of a day).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.SchoolServer.Fail;
import stubserver.SchoolServer.Rec;
import stubserver.SchoolServer.Req;
import stubserver.SchoolServer.Xml;

final class Media {

	private Media() {
	}

	static void register(SchoolServer s) {
		s.raw("api/getcamera.ashx", q -> {
			if (q.user() == null)
				return ashxFail("CameraList", "登录已过期，请重新登录");
			String campus = q.p("campusId");
			List<Rec> cams = camerasOf(q.user(), campus);
			Xml x = new Xml("CameraList").el("Result", 0).el("Message", "").el("CameraCount", cams.size());
			for (Rec c : cams) {
				if (campus.isEmpty()) {
					courseInfo(x.open("CourseInfo"), c).close();
					x.open("XCamera").rec(c, "SerialNo", "serial", "Name", "name").close();
				} else {
					x.open("XCourseInfo").open("CameraList").open("XCamera").rec(c, "SerialNo", "serial", "Name", "name", "IsPublic", "public").close()
							.close();
					courseInfo(x, c).close();
				}
			}
			return x.toString();
		});
		s.raw("api/getvideolist.ashx", q -> {
			if (q.user() == null)
				return ashxFail("VideoList", "登录已过期，请重新登录");
			Rec cam = null;
			for (Rec c : camerasOf(q.user(), ""))
				if (c.is("serial", q.p("serialNo")))
					cam = c;
			if (cam == null)
				return ashxFail("VideoList", "没有该摄像头");
			String from = digits(q.p("startTime")), to = digits(q.p("endTime"));
			List<Rec> files = new ArrayList<>();
			for (Rec v : q.school().kids("video")) {
				String t = digits(v.get("time"));
				if (v.is("camera", cam.get("serial")) && (from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) <= 0))
					files.add(v);
			}
			int size = q.num(10, "pageSize") <= 0 ? 10 : q.num(10, "pageSize"), index = Math.max(1, q.num(0, "pageIndex"));
			// The Server element always points at this process's own loopback port, so the app
			// fetches recordings back from here, whereas the school's server names its own video
			// host, which the app reaches over the network.
			Xml x = new Xml("VideoList").el("Result", 0).el("Message", "").el("VideoCount", files.size()).el("TotalCount", files.size())
					.el("PageSize", size).el("PageIndex", index).el("PageCount", (files.size() + size - 1) / size)
					.el("Server", "http://127.0.0.1:" + s.port() + "/video/");
			int first = Math.min(files.size(), (index - 1) * size);
			for (Rec v : files.subList(first, Math.min(files.size(), first + size)))
				x.open("XVideoFile").rec(v, "Id", "id").el("FileName", fileName(v)).el("Time", v.get("time").replace(' ', 'T') + ":00").close();
			return x.toString();
		});
		s.action("GetValidCampus", "campusList", (q, x) -> {
			List<String> ids = new ArrayList<>();
			for (Rec sh : Lists.shiftsOf(q.user()))
				ids.add(sh.get("campus"));
			for (Rec c : q.school().kids("campus"))
				if (ids.contains(c.get("id")))
					x.open("campus").rec(c, "id", "id", "name", "name").close();
		});

		s.action("GetAttendanceAbnormal", "abnormalList", (q, x) -> {
			String[] range = q.range(30, 0);
			String sid = Lists.student(q).get("id");
			List<Rec> all = new ArrayList<>();
			for (Rec a : q.school().kids("abnormal"))
				if (a.is("student", sid) && Req.in(range, a.get("date")))
					all.add(a);
			all.sort(Lists.newest("date"));
			int i = 0;
			for (Rec a : q.page(x, all, range))
				x.open("abnormalItem").el("id", ++i).rec(a, "date", "date", "inOut", "inOut", "oughtTime", "oughtTime", "realTime", "realTime", "type", "type")
						.close();
			for (Rec l : q.school().kids("leave"))
				if (l.is("student", sid) && (Req.in(range, l.get("startTime")) || Req.in(range, l.get("endTime"))))
					x.open("levalItem").el("id", ++i).rec(l, "startTime", "startTime", "endTime", "endTime", "type", "type").close();
		});

		s.raw("report/zhaosheng.aspx", q -> report(q, "招生分析", (school, day, b) -> {
			for (Rec st : enrolments(school, day))
				row(b, st.get("name"), st.get("livePlace"), "");
			return "当日新生 " + enrolments(school, day).size() + " 人，本月累计 " + enrolments(school, day.substring(0, 7)).size() + " 人";
		}));
		s.raw("report/shoufei.aspx", q -> report(q, "收费统计", (school, day, b) -> {
			for (Rec st : school.kids("student"))
				for (Rec p : st.kids("pay"))
					if (p.is("date", day))
						row(b, p.get("receiptNo"), st.get("name") + " " + p.get("shiftName"), p.get("payFact") + "元");
			return "当日收费 " + money(fees(school, day)) + " 元";
		}));
		s.raw("report/shouru.aspx", q -> report(q, "课耗统计", (school, day, b) -> {
			for (Rec l : school.kids("lesson"))
				if (l.is("date", day) && l.is("status", 1)) {
					int n = 0;
					for (Rec m : Lists.marksOfLesson(school, l))
						n += m.is("ifCost", 1) ? 1 : 0;
					row(b, Lists.shift(l).get("name"), Lists.time(l) + " 计费 " + n + " 人", money(n * Lists.shift(l).dec("price")) + "元");
				}
			return "当日课耗 " + money(costs(school, day)) + " 元";
		}));
	}

	interface Figures {
		String rows(Rec school, String day, StringBuilder b);
	}

	private static String report(Req q, String title, Figures f) throws Fail {
		Rec user = q.user();
		if (user == null || user.num("role") < 1024)
			return Lists.page(title, "", "没有查看权限");
		String day = q.p("date").isEmpty() ? SchoolServer.today() : SchoolServer.day(q.p("date"));
		StringBuilder b = new StringBuilder();
		String total = f.rows(user.school(), day, b);
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + user.school().get("name") + " " + title + "</h3><p>"
				+ day + "</p><p id=\"total\">" + total + "</p><table>" + b + "</table></body></html>";
	}

	private static void row(StringBuilder b, String a, String c, String d) {
		b.append("<tr><td>").append(Xml.esc(a)).append("</td><td>").append(Xml.esc(c)).append("</td><td>").append(Xml.esc(d)).append("</td></tr>");
	}

	private static String ashxFail(String root, String message) {
		return new Xml(root).el("Result", 1).el("Message", message).toString();
	}

	/** The cameras of the user's classes (parents and students see the public ones), optionally of one campus. */
	private static List<Rec> camerasOf(Rec user, String campus) {
		List<Rec> shifts = Lists.shiftsOf(user), out = new ArrayList<>();
		for (Rec c : user.school().kids("camera")) {
			Rec sh = user.school().byId("shift", c.get("shift"));
			if (shifts.contains(sh) && (Core.teaches(user) || c.is("public", 1)) && (campus.isEmpty() || c.is("campus", campus)))
				out.add(c);
		}
		return out;
	}

	/** The course a camera shows: its class's latest lesson that has already started. */
	private static Xml courseInfo(Xml x, Rec cam) {
		Rec school = cam.school(), lesson = null;
		for (Rec l : school.kids("lesson"))
			if (l.is("shift", cam.get("shift")) && (l.get("date") + " " + l.get("start")).compareTo(SchoolServer.now()) <= 0 && !l.is("status", 2))
				lesson = l;
		Rec sh = school.byId("shift", cam.get("shift"));
		x.el("ShiftId", sh.get("id")).el("CourseId", lesson == null ? 0 : lesson.get("id")).el("ShiftName", sh.get("name"))
				.el("TeacherId", sh.get("teacher")).el("TeacherName", Lists.name(school, sh.get("teacher"))).el("ClassroomId", cam.get("serial"))
				.el("ClassroomName", sh.get("room"));
		if (lesson != null)
			x.el("StartTime", lesson.get("date") + "T" + lesson.get("start") + ":00").el("EndTime", lesson.get("date") + "T" + lesson.get("end") + ":00");
		return x;
	}

	static String fileName(Rec video) {
		return video.get("camera") + "/" + digits(video.get("time")) + ".mp4";
	}

	/** "2024-05-16 09:30" or "2024-05-16T09:30:00" as 20240516093000, for comparing. */
	private static String digits(String t) {
		String d = t.replaceAll("[^0-9]", "");
		return d.isEmpty() ? d : (d + "00000000000000").substring(0, 14);
	}

	static List<Rec> enrolments(Rec school, String dayOrMonth) {
		List<Rec> out = new ArrayList<>();
		for (Rec st : school.kids("student"))
			if (st.get("enrolled").startsWith(dayOrMonth))
				out.add(st);
		return out;
	}

	static double fees(Rec school, String day) {
		double sum = 0;
		for (Rec p : school.all("pay"))
			if (p.is("date", day))
				sum += p.dec("payFact");
		return sum;
	}

	/** Course costs of the day: each held lesson's price for every student it charges. */
	static double costs(Rec school, String day) {
		double sum = 0;
		for (Rec l : school.kids("lesson"))
			if (l.is("date", day) && l.is("status", 1))
				for (Rec m : Lists.marksOfLesson(school, l))
					sum += m.is("ifCost", 1) ? Lists.shift(l).dec("price") : 0;
		return sum;
	}

	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
	}
}
