/*
 * Parses a teacher message-reminder XML response into a paged list of NoticeMsgInfo entries plus a
 * status result. One pull-parser loop reacts to start and end tags: paging and date elements set
 * list fields directly, a teacherMessage start tag opens a new entry that the following child tags
 * fill, and its end tag appends the entry and clears the slot. The stream is closed on every exit,
 * and XML errors are rethrown as AppException.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 消息提醒对象
 */
public class JSNoticeMessageList extends BaseListBean{

	/**
	 * Root element; when it closes, the parsed result is stored on the list even if no result
	 * element was seen, which leaves the result null.
	 */
	public static final String NODE_START = "teacherMessageList";

	public static JSNoticeMessageList parse(InputStream stream) throws IOException, AppException {
		JSNoticeMessageList list = new JSNoticeMessageList();		
		// Holds the entry being filled; it is null outside a teacherMessage element, so message
		// fields found there are skipped.
		NoticeMsgInfo msgInfo = null;
		Result result = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						result = new Result();
					} 
					/**接受状态码*/
					else if (tag.equalsIgnoreCase("errorCode")) {
						// Expects the result element to have opened first, because result is only
						// created there.
						result.setErrorCode(StringUtils.toInt(parser.nextText(), -1));
					} 
					/**接受状态内容文本*/
					else if (tag.equalsIgnoreCase("errorMessage")) {
						result.setErrorMessage(parser.nextText().trim());
					}
					
					else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("pageIndex")) {
						list.setPageIndex(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("totalCount")) {
						list.setTotalCount(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("pageCount")) {
						list.setPageCount(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("startDate")) {
						list.setStartDate(parser.nextText());
					}
					else if (tag.equalsIgnoreCase("endDate")) {
						list.setEndDate(parser.nextText());
					}
					
					else if (tag.equalsIgnoreCase("teacherMessage")) {
						msgInfo = new NoticeMsgInfo();
					}
					else if (msgInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							msgInfo.setcId(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cType")) {
							msgInfo.setcType(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cTypeName")) {
							msgInfo.setcTypeName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cShiftName")) {
							msgInfo.setcShiftName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cSubject")) {
							msgInfo.setcSubject(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cCreateTime")) {
							msgInfo.setcCreateTime(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cStudentCount")) {
							msgInfo.setcStudentCount(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cIsReadCount")) {
							msgInfo.setcIsReadCount(StringUtils.toInt(parser.nextText(), 0));
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					// Appending at the end tag keeps entries in document order, one per
					// teacherMessage element.
					if (tag.equalsIgnoreCase("teacherMessage") && msgInfo != null) {
						list.getBeanList().add(msgInfo);
						msgInfo = null;
					}
					else if (tag.equalsIgnoreCase(NODE_START) && list != null) {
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
