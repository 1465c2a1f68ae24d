/*
 * Parses a camera-list XML response into a VideoCampusCameraList whose bean list holds
 * VideoCameraInfo entries, each linked to the course of the group it came from. A group is an
 * XCourseInfo element wrapping a CameraList of XCamera elements. Cameras are buffered in a
 * temporary list and copied into the bean list, with the course set on each, only when XCourseInfo
 * closes. The Result is created before the loop and attached after it, so it is set even when no
 * result tag appears. The stream is closed in finally.
 */
package com.dalrotia.jiaxt.app.bean.xz;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.bean.VideoCourseInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 这里获取的是摄像头列表和其课程信息
 * @ClassName: VideoCampusCameraList
 * 
 */
public class VideoCampusCameraList extends BaseListBean {
	/** 摄像头个数 **/
	public int cameraCount;
	/** 课程对象 **/
	public List<VideoCourseInfo> videoCourseInfos;

	public int getCameraCount() {
		return cameraCount;
	}

	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}

	public List<VideoCourseInfo> getVideoCourseInfos() {
		return videoCourseInfos;
	}

	public void setVideoCourseInfos(List<VideoCourseInfo> videoCourseInfos) {
		this.videoCourseInfos = videoCourseInfos;
	}

	public static final String NODE_START = "CameraList";
	public static final String UTF8 = "UTF-8";

	public static VideoCampusCameraList parse(InputStream inputStream)
			throws IOException, AppException {
		VideoCampusCameraList listContainer = null;

		List<VideoCameraInfo> videoCameraInfos = null;
		VideoCameraInfo videoCameraInfo = null;
		VideoCourseInfo videoCourseInfo = null;
		Result res = null;
		// 开始pull解析xml
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// 初始化 XML Pull 解析器
			xmlParser.setInput(inputStream, UTF8);
			// 返回节点
			int evtType = xmlParser.getEventType();
			listContainer = new VideoCampusCameraList();
			// Created up front so the Result, errorCode and Message branches can always write into
			// it.
			res = new Result();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("Result")) {
						// The Result element carries a status number: 0 maps to Result.SUCCESS,
						// and any other value, including text that does not parse and falls back
						// to -1, maps to code 2.
						int result = StringUtils.toInt(xmlParser.nextText(), -1);
						if(result == 0){
							res.setErrorCode(Result.SUCCESS);
						}else{
							res.setErrorCode(2);
						}
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// An errorCode element overwrites the code derived from Result, so
						// whichever of the two comes later wins.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("Message")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (tag.equalsIgnoreCase("CameraCount")) {
						listContainer.setCameraCount(StringUtils.toInt(xmlParser.nextText(), 0));
						// The camera count also becomes the base list's total count, so
						// CameraCount 5 sets both to 5.
						listContainer.setTotalCount(listContainer.getCameraCount());
					} else if (tag.equalsIgnoreCase("XCourseInfo") && videoCourseInfo == null) {
						videoCourseInfo = new VideoCourseInfo();
					} else if (tag.equalsIgnoreCase("CameraList")) {
						videoCameraInfos = new ArrayList<VideoCameraInfo>();
					} else if (videoCameraInfos != null) {
						if (tag.equalsIgnoreCase("XCamera") && videoCameraInfo == null) {
							videoCameraInfo = new VideoCameraInfo();
						} else if (videoCameraInfo != null) {
							if (tag.equalsIgnoreCase("SerialNo")) {
								videoCameraInfo.setSerialNo(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("Name")) {
								videoCameraInfo.setName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("IsPublic")) {
								videoCameraInfo.setIsPublic(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						} else if (videoCourseInfo != null) {
							if (tag.equalsIgnoreCase("ShiftId")) {
								videoCourseInfo.setShiftId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("CourseId")) {
								videoCourseInfo.setCourseId(StringUtils.toInt(xmlParser.nextText(), 0));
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
						}
					}
					break;
				case XmlPullParser.END_TAG:
					/** 一个课程解析完了 填充到返回 **/
					if (tag.equalsIgnoreCase("XCourseInfo") && videoCameraInfos != null && videoCourseInfo != null) {
						// Example: a group with two XCamera elements leaves two entries in
						// videoCameraInfos; both get the same course object and the bean list
						// grows by two.
						for (int i = 0; i < videoCameraInfos.size(); i++) {
							videoCameraInfos.get(i).setVideoCourseInfo(videoCourseInfo);
						}
						listContainer.getBeanList().addAll(videoCameraInfos);
						// Resetting both references makes the next group start with a fresh buffer
						// and a fresh course.
						videoCameraInfos = null;
						videoCourseInfo = null;
					}
					if (tag.equalsIgnoreCase("XCamera")) {
						// A camera is committed to the buffer only while both the buffer and the
						// pending camera exist; clearing videoCameraInfo lets the next XCamera
						// open a new one.
						if(videoCameraInfos != null && videoCameraInfo != null){
							videoCameraInfos.add(videoCameraInfo);
							videoCameraInfo = null;
						}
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
		// Reached only when no parse error was thrown; the Result collected during the loop is
		// attached here.
		if(res != null && listContainer != null){
			listContainer.setResult(res);
		}
		return listContainer;
	}
}
