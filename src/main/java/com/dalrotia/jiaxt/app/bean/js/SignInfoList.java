/*
 * Parses a sign-in XML response into a SignInfoList. SignInfo entries go into the inherited bean
 * list, an optional course header into course, absence cause options into causeInfos, and page
 * size and a Result are filled as well. The static parse method makes one pass over the
 * pull-parser events, opening a holder on a start tag, filling it from child tags and committing
 * it on its end tag. The Result is attached only when the root "dalrotia" closes after a result
 * element was read.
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
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignInfoList extends BaseListBean {

	public final static String COURSE_RECORD_NODE_START = "courseRecordList";
	/**
	 * Both constants hold "courseRecordList", so code comparing against either one matches the
	 * same tag.
	 */
	public final static String COST_RECORDNODE_START = "courseRecordList";
	/**
	 * Null until parse commits a courseInfo element.
	 */
	private Course course = null;
	/**
	 * Starts as an empty list so parse can append through the getter. The setter replaces it
	 * outright.
	 */
	private ArrayList<CauseInfo> causeInfos = new ArrayList<CauseInfo>();
	public final static String NODE_ROOT = "dalrotia";

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public ArrayList<CauseInfo> getCauseInfos() {
		return causeInfos;
	}

	public void setCauseInfos(ArrayList<CauseInfo> causeInfos) {
		this.causeInfos = causeInfos;
	}

	/**
	 * Consumes and closes the stream. Anything appearing after the last commit that never reached
	 * its end tag is dropped.
	 */
	public static SignInfoList parse(InputStream inputStream)
			throws IOException, AppException {

		SignInfoList list = new SignInfoList();
		SignInfo info = null;
		Course courseInfo = null;
		CauseInfo causeInfo = null;
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(inputStream, "UTF-8");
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
					} else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(),
								0));
					}else if (tag.equalsIgnoreCase("courseInfo")) {
						courseInfo = new Course();
					}  else if (courseInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							courseInfo.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cStartTime")) {
							courseInfo.setStartTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cEndTime")) {
							courseInfo.setEndTime(xmlParser.nextText());
						}  else if (tag.equalsIgnoreCase("cStatus")) {
							courseInfo.setStatus(xmlParser.nextText());
						}
					}else if (tag.equalsIgnoreCase("student")) {
						info = new SignInfo();
					} else if (info != null) {
						if (tag.equalsIgnoreCase("cId")) {
							info.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							info.setName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cIfCost")) {
							info.setIfCost(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cAttendance")) {
							info.setAttendance(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cAbsentCause")) {
							info.setCause(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cAbsentCauseID")) {
							// -1 is the fallback for a non-numeric cause id; a missing tag leaves
							// causeID at 0.
							info.setCauseID(StringUtils.toInt(xmlParser.nextText(), -1));
						} else if (tag.equalsIgnoreCase("cStatus")) {
							info.setStatus(xmlParser.nextText());
						}
					}else if (tag.equalsIgnoreCase("item")) {
						causeInfo = new CauseInfo();
					} else if (causeInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							causeInfo.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							causeInfo.setName(xmlParser.nextText());
						}
					} 
					break;
				case XmlPullParser.END_TAG:
					// Each closing courseInfo replaces the course, so with several course elements
					// only the last one is kept.
					if (tag.equalsIgnoreCase("courseInfo") && courseInfo != null) {
						list.setCourse(courseInfo);
						courseInfo = null;
					} else if (tag.equalsIgnoreCase("student") && info != null) {
						list.getBeanList().add(info);
						info = null;
					}else if (tag.equalsIgnoreCase("item") && causeInfo != null) {
						list.getCauseInfos().add(causeInfo);
						causeInfo = null;
					}else if (tag.equalsIgnoreCase(NODE_ROOT) && list != null && res != null) {
						list.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// XML errors become AppException.xml, and IO failures propagate as IOException.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return list;
	}
	


}
