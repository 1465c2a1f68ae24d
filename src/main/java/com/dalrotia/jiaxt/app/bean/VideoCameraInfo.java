/*
 * Describes one classroom camera and can read a single camera from an XML reply. parse builds a
 * Result from the result, errorCode and errorMessage elements. It creates the camera at an XCamera
 * start tag only while that Result reports OK, fills SerialNo and Name from the tags after it, and
 * attaches the Result when XCamera closes.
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
 * 教室摄像头信息
 * 
 */
public class VideoCameraInfo extends Base implements Serializable {
	/**
	 * XCamera is also the element VideoCameraList.parse looks for when reading each camera of a
	 * list.
	 */
	public final static String NODE_START = "XCamera";
	public final static String NODE_START_LIST = "CameraList";
	public final static String UTF8 = "UTF-8";
	
	private int	ClassroomId;
	private String SerialNo;
	private String Name;
	private int IsPublic;
	/**
	 * parse here never sets this; VideoCameraList.parse sets it to the course read from the same
	 * reply.
	 */
	private VideoCourseInfo videoCourseInfo;
	
	
	
	public int getClassroomId() {
		return ClassroomId;
	}

	public void setClassroomId(int classroomId) {
		ClassroomId = classroomId;
	}

	public VideoCourseInfo getVideoCourseInfo() {
		return videoCourseInfo;
	}

	public void setVideoCourseInfo(VideoCourseInfo videoCourseInfo) {
		this.videoCourseInfo = videoCourseInfo;
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public int getIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(int isPublic) {
		IsPublic = isPublic;
	}
	
	
	public static VideoCameraInfo parse(InputStream inputStream) throws IOException,
			AppException {
		// Stays null, and null is returned, when no XCamera start tag is seen while the Result is
		// OK.
		VideoCameraInfo videoCameraInfo = null;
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
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if ((res != null) && res.OK()) {
						if (tag.equalsIgnoreCase(NODE_START)) {
							videoCameraInfo = new VideoCameraInfo();
						} else if (videoCameraInfo != null) {
							if (tag.equalsIgnoreCase("SerialNo")) {
								videoCameraInfo.setSerialNo(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("Name")) {
								videoCameraInfo.setName(xmlParser.nextText());
							} 
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Each XCamera start tag replaces the previous object, so only the last camera
					// is returned, with the Result attached when its element closes.
					if (tag.equalsIgnoreCase(NODE_START) && res != null && videoCameraInfo != null) {
						videoCameraInfo.setResult(res);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// Closed here on every path, so callers must not read the stream again after parse.
			inputStream.close();
		}
		return videoCameraInfo;
	}

}
