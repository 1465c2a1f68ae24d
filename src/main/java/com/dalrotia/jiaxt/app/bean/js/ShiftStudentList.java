/*
 * Parses a paged XML list of students into a ShiftStudentList, adding one StudentInfo to the
 * inherited bean list per student element. It also fills the paging fields and a Result. A student
 * is opened on its start tag, filled from cId and cName children, and committed on its end tag.
 * The Result is attached when "studentList" closes.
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
 * 调班的学生
 */
public class ShiftStudentList extends BaseListBean {
	/**
	 * cId and name are set only through the setters; parse leaves them at 0 and null.
	 */
	private int cId;
	private String name;
	public final static String NODE_START = "studentList";



	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads the whole stream and closes it in the finally block, so the caller must not reuse it.
	 * The returned list holds only students whose end tag was reached.
	 */
	public static ShiftStudentList parse(InputStream inputStream) throws IOException,
			AppException {

		ShiftStudentList list = new ShiftStudentList();
		StudentInfo info = null;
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
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("pageSize")) {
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
					}  else if (tag.equalsIgnoreCase("student")) {
						info = new StudentInfo();
					} else if (info != null){
						if (tag.equalsIgnoreCase("cId")) {
							info.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							info.setcName(xmlParser.nextText());
						}
					} 
					break;
				case XmlPullParser.END_TAG:
					// Clearing info after adding stops a later stray cId or cName from changing a
					// student already in the list.
					if (tag.equalsIgnoreCase("student") && info != null) {
						list.getBeanList().add(info);
						info = null;
					} else if (tag.equalsIgnoreCase(NODE_START) && list != null) {
						list.setResult(res);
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
		return list;
	}

}
