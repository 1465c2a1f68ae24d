/*
 * Turns an XML response into a page of message details, with paging data, a Result and four header
 * strings kept on the list itself. parse reads the stream once with a pull parser and checks
 * list-level elements first. Each ParentMsgDetailInfo element then opens a new item that later
 * child elements fill, and its end tag appends the item to the bean list. The Result is set on the
 * list when the closing ParentMsgDetailList tag is read, and the stream is closed whether parsing
 * succeeds or fails.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParentMsgDetailList extends BaseListBean{
	public final static String NODE_START = "ParentMsgDetailList";
	/**
	 * These header values come from the className, lblContent, lblCreateTime and lblTeacherName
	 * elements, wherever those elements appear in the response.
	 */
	private String className;
	private String lblContent;
	private String lblCreateTime;
	private String lblTeacherName;
	
	public String getLblTeacherName() {
		return lblTeacherName;
	}
	public void setLblTeacherName(String lblTeacherName) {
		this.lblTeacherName = lblTeacherName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getLblCreateTime() {
		return lblCreateTime;
	}
	public void setLblCreateTime(String lblCreateTime) {
		this.lblCreateTime = lblCreateTime;
	}
	public String getLblContent() {
		return lblContent;
	}
	public void setLblContent(String lblContent) {
		this.lblContent = lblContent;
	}

	public static ParentMsgDetailList parse(InputStream inStream) throws IOException, AppException
	{
		ParentMsgDetailList  list=new ParentMsgDetailList ();
		// Non-null from the start, so item fields seen before the first ParentMsgDetailInfo tag
		// fill an object that is appended only if a closing ParentMsgDetailInfo tag follows.
		ParentMsgDetailInfo item=new ParentMsgDetailInfo();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Result res = null;
		try {
			xmlPullParser.setInput(inStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Tag names match ignoring case, so Result, RESULT and result each start a
						// new Result, and the closing-tag checks below match the same way.
						if (tag.equalsIgnoreCase("result")) {
							res = new Result();
						} else if (tag.equalsIgnoreCase("errorCode")) {
							res.setErrorCode(StringUtils.toInt(xmlPullParser.nextText(), -1));
						} else if (tag.equalsIgnoreCase("errorMessage")) {
							res.setErrorMessage(xmlPullParser.nextText().trim());
						} else if (tag.equalsIgnoreCase("pageSize")) {
							list.setPageSize(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pageIndex")) {
							list.setPageIndex(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("totalCount")) {
							list.setTotalCount(StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pageCount")) {
							list.setPageCount(StringUtils.toInt(xmlPullParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("startDate")) {
							list.setStartDate(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("endDate")) {
							list.setEndDate(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("lblTeacherName")){
							list.setLblTeacherName(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("className")){
							list.setClassName(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("lblCreateTime")){
							list.setLblCreateTime(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("lblContent")){
							list.setLblContent(xmlPullParser.nextText());
						}else if (tag.equalsIgnoreCase("ParentMsgDetailInfo")) {
							item = new ParentMsgDetailInfo();
						}else if (item != null) {
							if (tag.equalsIgnoreCase("content")) {
								item.setContent(xmlPullParser.nextText());
							} else if (tag.equalsIgnoreCase("createTime")) {
								item.setCreateTime(xmlPullParser.nextText());						
							} else if (tag.equalsIgnoreCase("studentName")) {
								item.setStudentName(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("teacherName")) {
								item.setTeacherName(xmlPullParser.nextText());						
							} else if (tag.equalsIgnoreCase("type")) {
								item.setType(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("status")) {
								item.setStatus(xmlPullParser.nextText());
							}else if (tag.equalsIgnoreCase("contentPreview")) {
								item.setContentPreview(xmlPullParser.nextText());
							} else if (tag.equalsIgnoreCase("contentType")) {
								// contentType and contentLength pass -1 as the fallback to toInt,
								// while the paging counts above pass 0.
								item.setContentType(StringUtils.toInt(xmlPullParser.nextText(), -1));
							} else if (tag.equalsIgnoreCase("contentLength")) {
								item.setContentLength(StringUtils.toInt(xmlPullParser.nextText(), -1));
							} 
						}
						break;
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("ParentMsgDetailInfo") && item != null) {
							list.getBeanList().add(item);
							item=null;
						}else if (tag.equalsIgnoreCase("ParentMsgDetailList") && list != null) {
							// If the response has no result element, res stays null and the list
							// is given a null Result here.
							list.setResult(res);
						} 
						break;
					default:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			inStream.close();
		}
		return list;
	}
}
