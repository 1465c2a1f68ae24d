/*
 * Turns an XML response into a page of ParentMessage entries, along with paging data and a Result.
 * parse reads the stream once with a pull parser. Result, paging and date elements fill the list
 * or the Result, each parentMessage element opens a new item that its child elements fill, and its
 * end tag appends that item to the bean list. The Result is attached to the list only when the
 * closing parentMessageList tag is reached.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParentMessageList extends BaseListBean{

	public final static String NODE_START = "parentMessageList";
	
	public static ParentMessageList parse(InputStream inStream) throws IOException, AppException
	{
		ParentMessageList list=new ParentMessageList();
		// Starts non-null, so item fields seen before any parentMessage tag land on this object,
		// which is appended only if a closing parentMessage tag follows.
		ParentMessage item=new ParentMessage();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Result res = null;
		try {
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives null for text and document events, but tag is only read inside the
				// START_TAG and END_TAG branches.
				String tag = xmlPullParser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("result")) {
							res = new Result();
						} else if (tag.equalsIgnoreCase("errorCode")) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, so the next() call at the bottom of the loop moves past it.
							// The error code passes -1 as its fallback, the counts pass 0.
							res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(), -1));
						} else if (tag.equalsIgnoreCase("errorMessage")) {
							res.setErrorMessage(xmlPullParser.nextText().trim());
						} else if (tag.equalsIgnoreCase("pageSize")) {
							list.setPageSize(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pageIndex")) {
							list.setPageIndex(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("totalCount")) {
							list.setTotalCount(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pageCount")) {
							list.setPageCount(StringUtils.toInt(xmlPullParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("startDate")) {
							list.setStartDate(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("endDate")) {
							list.setEndDate(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("parentMessage")) {
							item = new ParentMessage();
						}else if (item != null) {
							if (tag.equalsIgnoreCase("teacherId")) {
								item.setTeacherId(StringUtils.toInt(xmlPullParser.nextText(), 0));
							} 
							if (tag.equalsIgnoreCase("studentId")) {
								item.setStudentId(StringUtils.toInt(xmlPullParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("teacherName")) {
								item.setTeacherName(xmlPullParser.nextText());						
							} else if (tag.equalsIgnoreCase("studentName")) {
								item.setStudentName(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("newCount")) {
								item.setNewCount(StringUtils.toInt(xmlPullParser.nextText(), 0));						
							} else if (tag.equalsIgnoreCase("lastTime")) {
								item.setLastTime(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("lastContent")) {
								item.setLastContent(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("teacherRole")) {
								item.setTeacherRole(StringUtils.toInt(xmlPullParser.nextText(), 0));
							} 
						}
						break;
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("parentMessage") && item != null) {
							list.getBeanList().add(item);
							item=null;
						}else if (tag.equalsIgnoreCase("parentMessageList") && list != null) {
							// This is the only place the Result is attached, so a stream with no
							// closing parentMessageList tag yields a list with no Result set.
							list.setResult(res);
						} 
						break;
					default:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// The stream is closed on both success and failure, so callers cannot read from it
			// afterwards.
			inStream.close();
		}
		return list;
	}
}
