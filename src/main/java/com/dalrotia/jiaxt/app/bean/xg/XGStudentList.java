/*
 * Parses a student-list XML response into an XGStudentList whose bean list gets one StudentInfo
 * per student element, carrying only its cId and cName. Start tags create or fill objects, and end
 * tags commit them. The stream is closed in the finally block, on success and on failure.
 */
package com.dalrotia.jiaxt.app.bean.xg;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XGStudentList extends BaseListBean {
	public static final String NODE_START = "studentList";
	public static final String UTF8 = "UTF-8";

	public static XGStudentList parse(InputStream inputStream)
			throws IOException, AppException {
		XGStudentList listContainer = null;
		// Starts as an empty StudentInfo rather than null, so cId or cName tags met before the
		// first student element are written into it; a new object replaces it when a student
		// element opens.
		StudentInfo info = new StudentInfo();
		Result res = null;

		// 开始pull解析xml
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			// 初始化 XML Pull 解析器
			xmlParser.setInput(inputStream, UTF8);
			// 返回节点
			int evtType = xmlParser.getEventType();
			listContainer = new XGStudentList();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("pageSize")) {
						listContainer.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("student")) {
						info = new StudentInfo();
					} else if (info != null) {
						if (tag.equalsIgnoreCase("cId")) {
							info.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							info.setcName(xmlParser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// Adding to the bean list and clearing info ensures each student is committed
					// once; fields after the close are ignored until the next student opens.
					if (tag.equalsIgnoreCase("student") && info != null) {
						listContainer.getBeanList().add(info);
						info = null;
					} else if (tag.equalsIgnoreCase("studentList")
							&& listContainer != null && res != null) {
						listContainer.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
			throw AppException.xml(ex);
		} finally {
			inputStream.close();
		}
		return listContainer;
	}
}
