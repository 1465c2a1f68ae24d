/*
 * Parses a campus-list XML response into a VideoCompusList whose bean list gets one Campus per
 * campus element, with its id and name. A pending campus is created on the campus start tag and
 * committed on its end tag. The stream is closed in finally, on success and on failure.
 */
package com.dalrotia.jiaxt.app.bean.xz;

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
 * 视频时 校区列表
 * @ClassName: VideoCompusList
 * 
 */
public class VideoCompusList extends BaseListBean {
	public static final String NODE_START = "campusList";
	public static final String UTF8 = "UTF-8";

	public static VideoCompusList parse(InputStream inputStream)
			throws IOException, AppException {
		VideoCompusList listContainer = null;
		Campus campus = null;
		Result res = null;

		// 开始pull解析xml
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			// 初始化 XML Pull 解析器
			xmlParser.setInput(inputStream, UTF8);
			// 返回节点
			int evtType = xmlParser.getEventType();
			listContainer = new VideoCompusList();
			// The Result exists from the start, so errorCode and errorMessage are stored whether
			// or not a result element wraps them.
			res = new Result();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The Result element is matched but nothing is read from it, so its text never
					// sets the error code.
					if (tag.equalsIgnoreCase("Result")) {
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("campus")) {
						campus = new Campus();
					} else if (campus != null) {
						if (tag.equalsIgnoreCase("id")) {
							campus.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("name")) {
							campus.setName(xmlParser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// Each closed campus is appended in document order, and clearing campus stops
					// later id or name tags from overwriting it.
					if (tag.equalsIgnoreCase("campus") && campus != null) {
						listContainer.getBeanList().add(campus);
						campus = null;
					} else if (tag.equalsIgnoreCase("campusList")
							&& listContainer != null) {
						// The result is attached here when campusList closes and again after the
						// loop, so it is present even if that closing tag is missing.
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
		if(res != null && listContainer != null){
			listContainer.setResult(res);
		}
		return listContainer;
	}
}
