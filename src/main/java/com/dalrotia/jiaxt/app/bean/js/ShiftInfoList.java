/*
 * Parses a paged XML response into a ShiftInfoList. ShiftInfo entries go into the inherited bean
 * list, StudentInfo entries go into a separate student list, and paging fields and a Result are
 * filled too. The static parse method walks the pull-parser events once. A start tag either opens
 * a new holder or fills a field of whichever holder is open, and the matching end tag commits that
 * holder and clears it. The Result and the student list are attached only when the closing
 * "shiftList" tag is reached, and the stream is closed in a finally block whether parsing ends or
 * fails.
 */
package com.dalrotia.jiaxt.app.bean.js;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 班级列表，附带学生列表
 */
public class ShiftInfoList extends BaseListBean {
	
	public final static String NODE_START = "shiftList";
	/**
	 * Students read by parse are collected here, separate from the shifts in the bean list; it
	 * stays null until parse reaches the closing "shiftList" tag or the setter is called.
	 */
	public ArrayList<StudentInfo> studentInfos = null;

	public ArrayList<StudentInfo> getStudentInfos() {
		return studentInfos;
	}
	
	public void setStudentInfos(ArrayList<StudentInfo> studentInfos) {
		this.studentInfos = studentInfos;
	}
	
	public static ShiftInfoList parse(InputStream inputStream) throws IOException,
			AppException {

		ShiftInfoList list = new ShiftInfoList();
		
		// Students are gathered in a local list and handed over only at the closing root tag, so a
		// stream without that tag leaves the field null.
		ArrayList<StudentInfo> studentInfos = new ArrayList<StudentInfo>(); 
		ShiftInfo shiftInfo = null;
		StudentInfo studentInfo = null;
		Result res = null;
		
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is only meaningful for tag events, and only the START_TAG and END_TAG
				// cases below use it.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// -1 is the fallback passed to StringUtils.toInt, while the paging fields
						// below use 0.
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
					} else if (tag.equalsIgnoreCase("shift")) {
						shiftInfo = new ShiftInfo();
					} else if (shiftInfo != null){
						if (tag.equalsIgnoreCase("cId")) {
							shiftInfo.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							shiftInfo.setName(xmlParser.nextText());
						} 
					}  else if (tag.equalsIgnoreCase("student")) {
						studentInfo = new StudentInfo();
					} else if (studentInfo != null){
						if (tag.equalsIgnoreCase("cId")) {
							studentInfo.setcId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("cName")) {
							studentInfo.setcName(xmlParser.nextText());
						} 
					} 
					break;
				case XmlPullParser.END_TAG:
					// Committing and nulling the holder on its end tag keeps later cId/cName tags
					// from overwriting a shift that is already in the list.
					if (tag.equalsIgnoreCase("shift") && shiftInfo != null) {
						list.getBeanList().add(shiftInfo);
						shiftInfo = null;
					} else if (tag.equalsIgnoreCase("student") && studentInfo != null) {
						studentInfos.add(studentInfo);
						studentInfo = null;
					} else if (tag.equalsIgnoreCase(NODE_START) && list != null) {
						list.setResult(res);
						if (studentInfos != null)
							list.setStudentInfos(studentInfos);
					}
					break;
				}

				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// XML syntax errors are wrapped via AppException.xml, while IOException from the
			// stream passes through unchanged.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return list;
	}

}
