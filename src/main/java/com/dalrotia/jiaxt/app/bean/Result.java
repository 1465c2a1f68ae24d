/*
 * Represents the outcome the server reports for an operation: an integer code, checked against
 * SUCCESS and LOGIN_EXPIRED, plus a message. parse reads both from an XML stream in a single
 * forward pass. List parsers such as TeacherShiftInfoList build Result objects in the same way and
 * attach them to their lists. parse closes the stream whether it succeeds or throws.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 操作结果实体类：errorCode 1 表示成功，-100 表示登录已过期
 */
public class Result implements Serializable {

	public final static int SUCCESS = 1;
	public final static int LOGIN_EXPIRED = -100;

	private int errorCode;
	private String errorMessage;

	/**
	 * Only code 1 counts as success; LOGIN_EXPIRED and the -1 given to an unparsable code both
	 * return false.
	 */
	public boolean OK() {
		return errorCode == SUCCESS;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * 解析只带处理结果的答复(保存、修改密码等)：&lt;result&gt;&lt;errorCode/&gt;&lt;errorMessage/&gt;&lt;/result&gt;
	 */
	public static Result parse(InputStream inputStream) throws IOException, AppException {
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("errorCode")) {
						// nextText leaves the parser on the element's end tag, so the next() below
						// carries on after this element; a missing or non-numeric code becomes -1.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return res;
	}

	@Override
	public String toString() {
		return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
	}
}
