/*
 * Describes the course held in a classroom and reads one such course from an XML reply. parse
 * fills a Result from the result, errorCode and errorMessage elements, and creates the course at a
 * CourseInfo start tag once that Result reports OK. It copies the shift, teacher, classroom and
 * time elements that follow, and attaches the Result when CourseInfo closes. VideoCameraList.parse
 * reads the same element names with its own loop, so a tag change has to be made in both.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 教室课程信息
 * 
 */
public class VideoCourseInfo extends Base implements Serializable {
	/**
	 * Shared with VideoCameraList.parse, which opens a course on this element name.
	 */
	public final static String NODE_START = "CourseInfo";
	public final static String NODE_START_X = "XCourseInfo";
	public final static String UTF8 = "UTF-8";

	private int CourseId;
	private int ShiftId;
	private String ShiftName;
	private int TeacherId;
	private String TeacherName;
	private int ClassroomId;
	private String ClassroomName;
	/**
	 * Start and end times are kept as the raw element text, with no parsing.
	 */
	private String StartTime;
	private String EndTime;


	public int getCourseId() {
		return CourseId;
	}

	public void setCourseId(int courseId) {
		CourseId = courseId;
	}

	public int getShiftId() {
		return ShiftId;
	}

	public void setShiftId(int shiftId) {
		ShiftId = shiftId;
	}

	public String getShiftName() {
		return ShiftName;
	}

	public void setShiftName(String shiftName) {
		ShiftName = shiftName;
	}

	public int getTeacherId() {
		return TeacherId;
	}

	public void setTeacherId(int teacherId) {
		TeacherId = teacherId;
	}

	public String getTeacherName() {
		return TeacherName;
	}
	
	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}
	
	public int getClassroomId() {
		return ClassroomId;
	}

	public void setClassroomId(int classroomId) {
		ClassroomId = classroomId;
	}

	public String getClassroomName() {
		return ClassroomName;
	}

	public void setClassroomName(String classroomName) {
		ClassroomName = classroomName;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public static VideoCourseInfo parse(InputStream inputStream)
			throws IOException, AppException {
		// Returned as null when the reply has no CourseInfo element, or when it appears before an
		// OK Result.
		VideoCourseInfo videoCourseInfo = null;
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// Null on text events, but only read in the tag cases below, where the parser
				// supplies a name.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if ((res != null) && res.OK()) {
						if (tag.equalsIgnoreCase(NODE_START)) {
							videoCourseInfo = new VideoCourseInfo();
						} else if (videoCourseInfo != null) {
							if (tag.equalsIgnoreCase("ShiftId")) {
								videoCourseInfo.setShiftId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("ShiftName")) {
								videoCourseInfo.setShiftName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("TeacherId")) {
								videoCourseInfo.setTeacherId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("TeacherName")) {
								videoCourseInfo.setTeacherName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("ClassroomId")) {
								videoCourseInfo.setClassroomId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("ClassroomName")) {
								videoCourseInfo.setClassroomName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("StartTime")) {
								videoCourseInfo.setStartTime(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("EndTime")) {
								videoCourseInfo.setEndTime(xmlParser.nextText());
							} 
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					// If several CourseInfo elements appear, each start replaces the object, so
					// only the last one is returned, with the Result attached when it closes.
					if (tag.equalsIgnoreCase(NODE_START) && res != null && videoCourseInfo != null) {
						videoCourseInfo.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed on every path, including when AppException.xml rethrows a parse error.
			inputStream.close();
		}
		return videoCourseInfo;
	}
}
