/*
 * Turns an XML stream of public-info items into a NewsList using a pull parser. Paging fields and
 * the date range are set on the list directly. Each publicInfo element becomes a News that is
 * added to the list's bean list when it closes. The result element's error code and message are
 * attached when the publicInfoList element closes. The stream is closed in the finally block
 * whether parsing succeeds or throws, and XML syntax errors are rethrown as AppException.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsList extends BaseListBean {

	public static final String NODE_START = "publicInfoList";

	/**
	 * Fills and returns a new NewsList rather than the instance it is called on, so the receiver
	 * stays unchanged.
	 */
	public NewsList parse(InputStream inputStream) throws IOException,
			AppException {
		NewsList newslist = new NewsList();
		// This starts non-null, so item tags that appear before the first publicInfo are written
		// into this News, which is never added to the list.
		News news = new News();
		Result res = null;
		// pull解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			// 某事件类型
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but tag is only read in the START_TAG and
				// END_TAG branches.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG: {
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// A non-numeric errorCode becomes -1, the fallback passed to toInt, while
						// the paging fields below fall back to 0.
						res.setErrorCode(StringUtils.toInt(
								xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("pageSize")) {
						newslist.setPageSize(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageIndex")) {
						newslist.setPageIndex(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("totalCount")) {
						newslist.setTotalCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageCount")) {
						newslist.setPageCount(StringUtils.toInt(
								xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("startDate")) {
						newslist.setStartDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("endDate")) {
						newslist.setEndDate(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("publicInfo")) {
						// Every publicInfo start replaces the current item, so fields are never
						// carried over from the previous News.
						news = new News();
					} else if (news != null) {
						if (tag.equalsIgnoreCase("cId")) {
							news.setcId(StringUtils.toInt(xmlParser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase("cTitle")) {
							news.setcTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cContent")) {
							news.setcContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cCreateDate")) {
							news.setcCreateDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cFullName")) {
							news.setcFullName(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("isRead")) {
							news.setIsRead(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("url")) {
							news.setUrl(xmlParser.nextText());
						}
					}
				}
					break;
				case XmlPullParser.END_TAG: {
					// Clearing news after the add means item tags outside a publicInfo element are
					// ignored until the next one opens, and a second closing tag cannot add the
					// same News twice.
					if (tag.equalsIgnoreCase("publicInfo") && news != null) {
						newslist.getBeanList().add(news);
						news = null;
					} else if (tag.equalsIgnoreCase(NODE_START)
							&& newslist != null) {
						newslist.setResult(res);
					}
				}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return newslist;
	}
}
