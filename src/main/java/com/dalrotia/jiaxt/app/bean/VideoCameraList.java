/*
 * Holds the cameras of a classroom together with the course running there, read from one XML
 * reply. parse walks the reply once, keeping at most one open CourseInfo and one open XCamera.
 * Closing CourseInfo stores the course on the list, and closing XCamera hands that course to the
 * camera and appends the camera to the bean list. Unlike the single-item parsers, it reads every
 * element whatever the status, and sets the Result on the list only after the stream is closed.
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
 * 教室摄像头列表
 * 
 */
@SuppressWarnings("serial")
public class VideoCameraList extends BaseListBean {
	public final static String NODE_START = "CameraList";
	public final static String UTF8 = "UTF-8";
	/**
	 * Mirrored into the base list's total count when CameraCount is parsed.
	 */
	public int cameraCount;
	public VideoCourseInfo videoCourseInfo;
	
	public int getCameraCount() {
		return cameraCount;
	}

	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}

	public VideoCourseInfo getVideoCourseInfo() {
		return videoCourseInfo;
	}

	public void setVideoCourseInfo(VideoCourseInfo videoCourseInfo) {
		this.videoCourseInfo = videoCourseInfo;
	}
	
	public static VideoCameraList parse(InputStream inputStream) throws IOException,
	AppException {
		VideoCameraList videoCameraList = new VideoCameraList();
		VideoCameraInfo videoCameraInfo = null;
		VideoCourseInfo videoCourseInfo = null;
		// Created up front, so status tags may appear anywhere and the list gets a Result even
		// when the reply carries none.
		Result res = new Result();
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("Result")) {
						// The Result element holds a status number: 0 maps to Result.SUCCESS and
						// any other value to error code 2, e.g. <Result>0</Result> gives SUCCESS
						// and <Result>5</Result> gives 2. A later errorCode element overwrites
						// this.
						if (StringUtils.toInt(xmlParser.nextText(), -1) == 0) {
							res.setErrorCode(Result.SUCCESS);
						} else {
							res.setErrorCode(2);
						}
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("Message")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("CameraCount")) {
						videoCameraList.setCameraCount(StringUtils.toInt(xmlParser.nextText(), 0));
						videoCameraList.setTotalCount(videoCameraList.getCameraCount());
					} else if (tag.equalsIgnoreCase(VideoCourseInfo.NODE_START)) {
						videoCourseInfo = new VideoCourseInfo();
					} else if (videoCourseInfo != null) {
						if (tag.equalsIgnoreCase("ShiftId")) {
							videoCourseInfo.setShiftId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("ShiftName")) {
							videoCourseInfo.setShiftName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("TeacherId")) {
							videoCourseInfo.setTeacherId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("TeacherName")) {
							videoCourseInfo.setTeacherName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("ClassroomId")) {
							videoCourseInfo.setClassroomId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("ClassroomName")) {
							videoCourseInfo.setClassroomName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("StartTime")) {
							videoCourseInfo.setStartTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("EndTime")) {
							videoCourseInfo.setEndTime(xmlParser.nextText());
						} 
					} else if (tag.equalsIgnoreCase(VideoCameraInfo.NODE_START)) {
						videoCameraInfo = new VideoCameraInfo();
					} else if (videoCameraInfo != null) {
						if (tag.equalsIgnoreCase("SerialNo")) {
							videoCameraInfo.setSerialNo(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("Name")) {
							videoCameraInfo.setName(xmlParser.nextText());
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase(VideoCourseInfo.NODE_START) && videoCourseInfo != null) {
						videoCameraList.setVideoCourseInfo(videoCourseInfo);
						videoCourseInfo = null;
					} 
					if (tag.equalsIgnoreCase(VideoCameraInfo.NODE_START) && videoCameraInfo != null) {
						// A camera gets the course only if CourseInfo closed before this XCamera
						// closed, and every such camera shares the same VideoCourseInfo object.
						if (videoCameraList.getVideoCourseInfo()!=null) {
							videoCameraInfo.setVideoCourseInfo(videoCameraList.getVideoCourseInfo());
						}
						videoCameraList.getBeanList().add(videoCameraInfo);
						videoCameraInfo = null;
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
		if (res != null && videoCameraList != null) {
			videoCameraList.setResult(res);
		}
		return videoCameraList;
	}

}
