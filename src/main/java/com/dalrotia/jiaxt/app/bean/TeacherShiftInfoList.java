/*
 * Turns the teacherShiftList XML reply into a list of TeacherShiftInfo entries with the server's
 * Result attached. It reads the stream in one forward pass. A result tag starts the Result, and
 * each teacherShift tag starts an entry that is added at its end tag. The Result is stored when
 * the root element closes, and the stream is closed in every case.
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
 * 家长可留言的老师/班级列表
 * &lt;teacherShiftList&gt;&lt;result/&gt;&lt;teacherShift&gt;&lt;teacherId/&gt;&lt;shiftName/&gt;&lt;/teacherShift&gt;...&lt;/teacherShiftList&gt;
 */
public class TeacherShiftInfoList extends BaseListBean {

	public final static String NODE_START = "teacherShiftList";

	public static TeacherShiftInfoList parse(InputStream inputStream) throws IOException, AppException {
		TeacherShiftInfoList list = new TeacherShiftInfoList();
		TeacherShiftInfo info = null;
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but tag is only compared inside the two tag
				// cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("teacherShift")) {
						info = new TeacherShiftInfo();
					} else if (info != null) {
						if (tag.equalsIgnoreCase("teacherId")) {
							// A missing or non-numeric teacherId becomes 0.
							info.setTeacherId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("shiftName")) {
							info.setShiftName(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("teacherShift") && info != null) {
						list.getBeanList().add(info);
						info = null;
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
