/*
 * Reads a teacher's student-evaluation XML response from a stream into one list object holding a
 * course, the student entries, the page size and a status result. One pull-parser loop walks the
 * events: start tags create the current course or student and fill its fields from element text,
 * and end tags hand the finished object to the list and clear the slot. Each finished student is
 * linked to the course already stored, so the course element has to come before the students for
 * that link to exist.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 学生点评信息列表对象
 */
public class EvaluateStudentList extends BaseListBean{

	/**
	 * Root element name; its end tag is where the status result is attached to the list.
	 */
	public static final String NODE_START = "studentList";
	public static final String UTF8 = "UTF-8";
	/**
	 * Filled by parse when a courseInfo element closes, and stays null if the response has none.
	 */
	private Course course = null;

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	/**
	 * XML errors are rethrown as AppException, and the finally block closes the stream whether
	 * parsing succeeds or fails.
	 */
	public static EvaluateStudentList parse(InputStream stream) throws IOException, AppException {
		EvaluateStudentList list = new EvaluateStudentList();		
		Course course = null;
		Result result = null;
		// Starts as an object rather than null, so student fields read before the first student
		// element fill this instance; it only reaches the list at a student end tag.
		StudentInfo studentInfo = new StudentInfo();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, UTF8);
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						result = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						result.setErrorCode(StringUtils.toInt(parser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						result.setErrorMessage(parser.nextText().trim());
					} 
					else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(parser.nextText(), 0));
					} 
					else if (tag.equalsIgnoreCase("courseInfo")) {
						course = new Course();
					}
					else if (course != null) {
						if (tag.equalsIgnoreCase("cId")) {
							course.setcId(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cStartTime")) {
							course.setStartTime(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cEndTime")) {
							course.setEndTime(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cStatus")) {
							course.setStatus(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cThisContent")) {
							course.setClassContent(parser.nextText());
						}
					}
					
					else if (tag.equalsIgnoreCase("student")) {
						studentInfo = new StudentInfo();
					}
					else if (studentInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							studentInfo.setcId(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cName")) {
							studentInfo.setcName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cNewReply")) {
							studentInfo.setcNewReply(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cAttendance")) {
							studentInfo.setcAttendance(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cCommentStatus")) {
							studentInfo.setcCommentStatus(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cComment")) {
							studentInfo.setcComment(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cScore")) {
							studentInfo.setcScore(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cCourseStudentId")) {
							studentInfo.setcCourseStudentId(StringUtils.toInt(parser.nextText(), 0));
						}
						
					}
					
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("courseInfo") && course != null) {
						list.setCourse(course);
						course = null;
					} 
					else if(tag.equalsIgnoreCase("student") && studentInfo != null){
						// A student closed before the courseInfo element finished gets no course
						// attached.
						if(list.getCourse()!=null){
							studentInfo.setCourse(list.getCourse());
						}
						list.getBeanList().add(studentInfo);
						studentInfo = null;
					}
					else if (tag.equalsIgnoreCase(NODE_START) && list != null && result != null) {
						list.setResult(result);
					}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return list;
	}
}
