/*
 * Describes one unit's host entry and builds it from a server XML reply. parse walks the
 * pull-parser events, copies each known tag's text into the matching field and returns the filled
 * object. The stored result is the raw errorCode text, kept apart from Base's Result because this
 * class does not extend Base. flag is never set by parse, only through setFlag.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 单位(学校)服务器地址：url 为不带 http:// 的主机地址，flag 为 "1" 时是当前单位
 */
public class ClientHost implements Serializable {

	private String clientCode;
	private String url;
	private String clientName;
	private String time;
	private String flag;
	private String result;// 查询结果：errorCode，"1" 为找到

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getResult() {
		return result;
	}

	/**
	 * &lt;clientHost&gt;&lt;result&gt;&lt;errorCode&gt;1&lt;/errorCode&gt;...&lt;/result&gt;
	 * &lt;clientCode/&gt;&lt;clientName/&gt;&lt;url/&gt;&lt;time/&gt;&lt;/clientHost&gt;
	 */
	public static ClientHost parse(InputStream inputStream) throws IOException, AppException {
		// Fields whose tags are absent stay null.
		ClientHost host = new ClientHost();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// Tags are matched by name only and case-insensitively, wherever they are nested;
				// a tag seen twice keeps its last text.
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("errorCode")) {
						// Only errorCode is trimmed; the other values keep any surrounding
						// whitespace.
						host.result = xmlParser.nextText().trim();
					} else if (tag.equalsIgnoreCase("clientCode")) {
						host.setClientCode(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("clientName")) {
						host.setClientName(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("url")) {
						host.setUrl(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("time")) {
						host.setTime(xmlParser.nextText());
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML is rethrown as an AppException; an IOException passes through
			// unchanged.
			throw AppException.xml(e);
		} finally {
			// Closes the caller's stream on every path, errors included, so callers cannot read
			// from it afterwards.
			inputStream.close();
		}
		return host;
	}
}
