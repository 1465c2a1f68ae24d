/*
 * One class session, plus the parser that builds it from a course-detail XML reply. parse reads
 * pull-parser events in order: a result tag creates the Result, errorCode and errorMessage fill
 * it, and the other known tags are copied into the Course only once that Result exists and reports
 * OK. The Result is attached after the loop, so a reply with no result tag yields a Course whose
 * getResult() is null.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 课程(课节)实体类
 */
public class Course extends Base {

	private int cId;
	private int courseStudentId;
	/**
	 * Only writable here; no getter exposes it.
	 */
	private String isEvaluate;
	/**
	 * Filled from either a classDateTime or a cClassTime tag, and whichever comes last wins.
	 */
	private String classDateTime;
	private String className;
	private String classContent;
	private String teacherName;
	private String classStatus;
	private String classDate;
	/**
	 * startTime, endTime, status and classRoom come from the c-prefixed tags cStartTime, cEndTime,
	 * cStatus and cClassroom.
	 */
	private String startTime;
	private String endTime;
	private String status;
	private String classRoom;
	private int studentCount;
	private int attendance;
	private String cShiftName;
	private int cEvaluateCount;
	private int cNewReply;

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getCourseStudentId() {
		return courseStudentId;
	}

	public void setCourseStudentId(int courseStudentId) {
		this.courseStudentId = courseStudentId;
	}

	public void setIsEvaluate(String isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

	public String getClassDateTime() {
		return classDateTime;
	}

	public void setClassDateTime(String classDateTime) {
		this.classDateTime = classDateTime;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassContent() {
		return classContent;
	}

	public void setClassContent(String classContent) {
		this.classContent = classContent;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getClassStatus() {
		return classStatus;
	}

	public void setClassStatus(String classStatus) {
		this.classStatus = classStatus;
	}

	public String getClassDate() {
		return classDate;
	}

	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	public int getAttendance() {
		return attendance;
	}

	public void setAttendance(int attendance) {
		this.attendance = attendance;
	}

	public String getcShiftName() {
		return cShiftName;
	}

	public void setcShiftName(String cShiftName) {
		this.cShiftName = cShiftName;
	}

	public int getcEvaluateCount() {
		return cEvaluateCount;
	}

	public void setcEvaluateCount(int cEvaluateCount) {
		this.cEvaluateCount = cEvaluateCount;
	}

	public int getcNewReply() {
		return cNewReply;
	}

	public void setcNewReply(int cNewReply) {
		this.cNewReply = cNewReply;
	}

	/**
	 * 课程详情：&lt;courseInfo&gt;&lt;result/&gt;...&lt;/courseInfo&gt;，字段名与 CourseList 的条目相同；
	 * 只在结果成功时读取字段
	 */
	public static Course parse(InputStream inputStream) throws IOException, AppException {
		// Int fields that are never read stay 0, and String fields stay null.
		Course course = new Course();
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					// Checked first, so a later result tag replaces the Result built so far.
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// -1 is passed to StringUtils.toInt as the fallback value for this code.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						// errorCode and errorMessage are matched before the OK check, so they are
						// captured even on failure replies.
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (res != null && res.OK()) {
						if (tag.equalsIgnoreCase("cId")) {
							// Numeric fields pass 0 to StringUtils.toInt as the fallback value.
							course.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("courseStudentId")) {
							course.setCourseStudentId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("isEvaluate")) {
							course.setIsEvaluate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("classDateTime") || tag.equalsIgnoreCase("cClassTime")) {
							course.setClassDateTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("className")) {
							course.setClassName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("classContent")) {
							course.setClassContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("teacherName")) {
							course.setTeacherName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("classStatus")) {
							course.setClassStatus(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("classDate")) {
							course.setClassDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cStartTime")) {
							course.setStartTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cEndTime")) {
							course.setEndTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cStatus")) {
							course.setStatus(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cClassroom")) {
							course.setClassRoom(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cStudentCount")) {
							// Tag names are compared case-insensitively, so CSTUDENTCOUNT also
							// matches.
							course.setStudentCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cAttendance")) {
							course.setAttendance(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cShiftName")) {
							course.setcShiftName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cEvaluateCount")) {
							course.setcEvaluateCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cNewReply")) {
							course.setcNewReply(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
				}
				// After nextText the parser sits on the END_TAG, so next() moves on to the
				// following event.
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Wraps malformed XML in an AppException; the finally block still closes the stream.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		// Set after parsing, so the Result is whatever the last result tag produced, or null if
		// none appeared.
		course.setResult(res);
		return course;
	}
}
