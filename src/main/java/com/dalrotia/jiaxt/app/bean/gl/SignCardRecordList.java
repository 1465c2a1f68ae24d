/*
 * Parses the signRecordList XML reply into a paged list of SignCardRecord items in one forward
 * pull-parser pass. The error code and message go into a Result created at the result tag. Paging
 * numbers and the date range go straight onto the list. Each signRecord element becomes one
 * record, added when its end tag is reached. The Result is attached only when the closing
 * signRecordList tag is read, and the stream is closed whatever happens.
 */
package com.dalrotia.jiaxt.app.bean.gl;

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
 * 刷卡记录列表：与打卡记录同一答复(signRecordList)，每条 signRecord 取 cTime、location
 */
public class SignCardRecordList extends BaseListBean {

	public static final String NODE_START = "signRecordList";

	public static SignCardRecordList parse(InputStream inputStream) throws IOException, AppException {
		SignCardRecordList list = new SignCardRecordList();
		SignCardRecord record = null;
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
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
						// An unreadable code becomes -1, which OK() treats as failure; this relies
						// on the result element opening before errorCode.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("pageSize")) {
						// Paging numbers that are missing or not numeric default to 0; startDate
						// and endDate are kept as the server's strings.
						list.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageIndex")) {
						list.setPageIndex(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("totalCount")) {
						list.setTotalCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageCount")) {
						list.setPageCount(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("startDate")) {
						list.setStartDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("endDate")) {
						list.setEndDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("signRecord")) {
						record = new SignCardRecord();
					} else if (record != null) {
						if (tag.equalsIgnoreCase("cTime")) {
							record.setcTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("location")) {
							record.setLocation(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Records are added only on their end tag, so a record cut off by a truncated
					// stream is never added, and the parser's XmlPullParserException surfaces as
					// AppException.xml.
					if (tag.equalsIgnoreCase("signRecord") && record != null) {
						list.getBeanList().add(record);
						record = null;
					} else if (tag.equalsIgnoreCase(NODE_START)) {
						// A reply without a result element leaves res null, so null is what gets
						// attached.
						list.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return list;
	}
}
