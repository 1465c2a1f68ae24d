/*
 * Parses a paged XML list of course evaluations into a CourseEvaluateList, with one CourseEvaluate
 * per courseEvalution block. Unlike the single-item parser, entries are read whatever the result
 * code. Paging tags go onto the list, and the Result is attached at the closing
 * courseEvalutionList tag.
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
 * <courseEvalutionList>
 * <result>
 * <errorCode>1</errorCode>
 * <errorMessage>返回成功</errorMessage>
 * </result>
 * 
 * <pageSize>1</pageSize>
 * <pageIndex>0</pageIndex>
 * <totalCount>2</totalCount>
 * <pageCount>2</pageCount>
 * <startDate></startDate>
 * <endDate></endDate>
 * <courseEvalution >
 * <cId>1</cId>
 * <courseStudentId>1</courseStudentId>
 * <teacherId>1</teacherId>
 * <isEvaluate>1</isEvaluate> -- 点评过或者未点评
 * <classDateTime>19日(周日) 6:00 PM-7:30 PM(GMT+08:00)</classDateTime>
 * <classDate>19日(周日)</classDate>
 * <className>6周带眼罩淋浴</className>
 * <classRoom>6周带眼罩淋浴</classRoom>
 * <teacherName></teacherName>
 * <lastCommonTime>最新点评时间</lastCommonTime>
 * </courseEvalution>
 * </courseEvalutionList>
 * 
 */
public class CourseEvaluateList extends BaseListBean {
	/**
	 * parse compares against the literal tag name and does not read this constant.
	 */
	public static final String NODE_START = "courseEvalutionList";

	/**
	 * Instance method that builds and returns a new list; the receiver's own fields and bean list
	 * are left as they were.
	 */
	public CourseEvaluateList parse(InputStream inputStream)
			throws IOException, AppException {
		CourseEvaluateList list = new CourseEvaluateList();
		// Tags seen before the first courseEvalution start tag are written into this initial
		// object. It is replaced at that start tag, so it never reaches the list.
		CourseEvaluate courseEvaluate = new CourseEvaluate();
		XmlPullParser xmlParser = Xml.newPullParser();
		Result res = null;
		try {
			xmlParser.setInput(inputStream, CourseEvaluate.UTF8);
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

					else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(),
								0));
					} else if (tag.equalsIgnoreCase("pageIndex")) {
						list.setPageIndex(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("totalCount")) {
						list.setTotalCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageCount")) {
						list.setPageCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("startDate")) {
						list.setStartDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("endDate")) {
						list.setEndDate(xmlParser.nextText());
					}

					else if (tag.equalsIgnoreCase("courseEvalution")) {
						courseEvaluate = new CourseEvaluate();
					} else if (courseEvaluate != null) {
						if (tag.equalsIgnoreCase("cId")) {
							courseEvaluate.setcId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("courseStudentId")) {
							courseEvaluate.setCourseStudentId(StringUtils
									.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("teacherId")) {
							courseEvaluate.setTeacherId(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("isEvaluate")) {
							courseEvaluate.setIsEvaluate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("classDateTime")) {
							courseEvaluate.setClassDateTime(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("classDate")) {
							courseEvaluate.setClassDate(xmlParser.nextText());
						}

						else if (tag.equalsIgnoreCase("className")) {
							courseEvaluate.setClassName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("teacherName")) {
							courseEvaluate.setTeacherName(xmlParser.nextText());
						}

						else if (tag.equalsIgnoreCase("lastCommonTime")) {
							courseEvaluate.setLastCommonTime(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("classRoom")) {
							courseEvaluate.setClassRoom(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Each entry is added at its end tag, so two blocks give two entries in
					// document order. The reference is then cleared so later tags cannot alter an
					// added entry.
					if (tag.equalsIgnoreCase("courseEvalution")
							&& courseEvaluate != null) {
						list.getBeanList().add(courseEvaluate);
						courseEvaluate = null;
					} else if (tag.equalsIgnoreCase("courseEvalutionList")
							&& list != null) {
						// res is null here if the response had no result block.
						list.setResult(res);
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// The stack trace is printed and the error is then rethrown wrapped; an IOException
			// passes through unchanged.
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// The stream is closed in finally, on success and on failure.
			inputStream.close();
		}
		return list;
	}
}
