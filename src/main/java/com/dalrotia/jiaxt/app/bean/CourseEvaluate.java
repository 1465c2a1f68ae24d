/*
 * Reads one course evaluation from an XML stream into a CourseEvaluate using a pull parser. A
 * result block supplies the Result, and the courseEvalution start tag creates the object. Its
 * child tags fill fields as text, or as ints with 0 passed as the toInt default. The closing root
 * tag attaches the Result.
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
 * <!--
 * 课程点评
 * <courseEvalution >
 * <result>
 * <errorCode>1</errorCode>
 * <errorMessage>返回成功</errorMessage>
 * </result>
 * <cId>1</cId>
 * <courseStudentId>1</courseStudentId>
 * <teacherId>1</teacherId>
 * <isEvaluate>1</isEvaluate> -- 点评过或者未点评
 * <classDateTime>19日(周日) 6:00 PM-7:30 PM(GMT+08:00)</classDateTime>
 * <classDate>19日(周日)</classDate>
 * <className>6周带眼罩淋浴</className>
 * <classRoom>1</classRoom>
 * <teacherName></teacherName>
 * <lastCommonTime>最新点评时间</lastCommonTime>
 * </courseEvalution>
 * -->
 * 
 */
public class CourseEvaluate extends Base implements Serializable {
	/**
	 * cId, courseStudentId and teacherId are filled through StringUtils.toInt with 0 as the
	 * default.
	 */
	private int cId;
	private int courseStudentId;
	/**
	 * Kept as the raw tag text, such as "1", rather than converted to a boolean.
	 */
	private String isEvaluate;
	/**
	 * Display text taken as is; it is never split or parsed into a date.
	 */
	private String classDateTime;
	private String classDate;
	private String className;
	private int teacherId;
	private String teacherName;
	private String lastCommonTime;
	private String classRoom;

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

	public String getIsEvaluate() {
		return isEvaluate;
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

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLastCommonTime() {
		return lastCommonTime;
	}

	public void setLastCommonTime(String lastCommonTime) {
		this.lastCommonTime = lastCommonTime;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public void setClassRoom(String classRoom) {
		this.classRoom = classRoom;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getClassDate() {
		return classDate;
	}

	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}

	/**
	 * CourseEvaluateList also passes this constant to setInput, so changing it affects both
	 * parsers.
	 */
	public static final String UTF8 = "UTF-8";
	/**
	 * parse compares against the literal "courseEvalution" and does not read this constant.
	 */
	public static final String NODE_START = "courseEvalution";

	/**
	 * Parses a single <courseEvalution> response and closes the stream in every case. Returns null
	 * unless a <courseEvalution> start tag is read; its fields are read only after an OK result.
	 */
	public static CourseEvaluate parse(InputStream inputStream)
			throws IOException, AppException {
		// Stays null until the root start tag is accepted, which is what makes the null return
		// possible.
		CourseEvaluate courseEvaluate = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		Result res = null;

		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(),
								-1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					}

					else if (res != null || tag.equalsIgnoreCase("courseEvalution")) {
						// The root <courseEvalution> may come before the result; until an OK
						// result has been read, every other tag is skipped.
						if (res == null || res.OK()) {
							// Trace: root tag, then a result with a non-OK code. The object is
							// created while res is null, its fields are skipped, and it is
							// returned with defaults and the error Result. If instead the non-OK
							// result comes first, the root tag is skipped too and null is
							// returned.
							if (tag.equalsIgnoreCase("courseEvalution")) {
								courseEvaluate = new CourseEvaluate();
							} else if (courseEvaluate != null) {
								// A repeated child tag overwrites the earlier value; no duplicate
								// check is made.
								if (tag.equalsIgnoreCase("cId")) {
									courseEvaluate.setcId(StringUtils.toInt(
											xmlParser.nextText(), 0));
								} else if (tag.equalsIgnoreCase("courseStudentId")) {
									courseEvaluate
											.setCourseStudentId(StringUtils
													.toInt(xmlParser.nextText(),
															0));
								} else if (tag.equalsIgnoreCase("teacherId")) {
									courseEvaluate.setTeacherId(StringUtils
											.toInt(xmlParser.nextText(), 0));
								} else if (tag.equalsIgnoreCase("isEvaluate")) {
									courseEvaluate.setIsEvaluate(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("classDateTime")) {
									courseEvaluate
											.setClassDateTime(xmlParser
													.nextText());
								} else if (tag.equalsIgnoreCase("classDate")) {
									courseEvaluate.setClassDate(xmlParser
											.nextText());
								}

								else if (tag.equalsIgnoreCase("className")) {
									courseEvaluate.setClassName(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("classRoom")) {
									courseEvaluate.setClassRoom(xmlParser
											.nextText());
								} else if (tag.equalsIgnoreCase("teacherName")) {
									courseEvaluate.setTeacherName(xmlParser
											.nextText());
								}

								else if (tag.equalsIgnoreCase("lastCommonTime")) {
									courseEvaluate.setLastCommonTime(xmlParser
											.nextText());
								}
							}
						}
					}

					break;

				case XmlPullParser.END_TAG:
					// The Result is attached only at the root end tag and only if one was read. A
					// stream that ends early yields an object without a Result.
					if (tag.equalsIgnoreCase("courseEvalution")
							&& courseEvaluate != null && res != null) {
						courseEvaluate.setResult(res);
					}

					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Only XML parse errors are wrapped; an IOException passes through unchanged.
			throw AppException.xml(e);
		} finally {
			// The finally block closes the stream on both success and failure.
			inputStream.close();
		}
		return courseEvaluate;
	}
}
