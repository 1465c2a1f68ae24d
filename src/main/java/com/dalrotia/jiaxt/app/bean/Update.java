/*
 * Holds the latest version info read from the server and parses it from XML. parse ignores nesting
 * and copies any versionCode, versionName, downloadUrl or updateLog element it finds into the
 * single Update. A repeated tag overwrites the earlier value, and a missing tag leaves 0 or null.
 * The input stream is closed in every case, and XML errors come out as AppException.xml.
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
 * 应用程序更新实体类
 * &lt;update&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;downloadUrl/&gt;&lt;updateLog/&gt;&lt;/update&gt;
 */
public class Update implements Serializable {

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public static Update parse(InputStream inputStream) throws IOException, AppException {
		Update update = new Update();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("versionCode")) {
						// A missing or non-numeric versionCode reads as 0.
						update.versionCode = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("versionName")) {
						update.versionName = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("downloadUrl")) {
						update.downloadUrl = xmlParser.nextText();
					} else if (tag.equalsIgnoreCase("updateLog")) {
						update.updateLog = xmlParser.nextText();
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return update;
	}
}
