/*
 * Turns a teacher message-detail XML response into one object that holds a single notice message,
 * the students it was sent to, paging fields and a status result. parse walks pull-parser events:
 * a teacherMessage element fills the stored message, and each student element is appended to the
 * bean list when it closes. _parse instead reads the whole stream into a string and takes only the
 * status and paging values by element name, so the message and student list stay empty. Both wrap
 * failures in AppException.xml.
 */
package com.dalrotia.jiaxt.app.bean.js;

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
 * 消息通知详情对象
 */
public class JSNoticeMsgDetailList extends BaseListBean {

	/**
	 * Same root name as the message-list response; its end tag triggers storing the result.
	 */
	public static final String NODE_START = "teacherMessageList";
	
	/**
	 * Set when a teacherMessage element closes; a later teacherMessage element would replace it.
	 */
	private NoticeMsgInfo noticeMsgInfo;

	public NoticeMsgInfo getNoticeMsgInfo() {
		return noticeMsgInfo;
	}

	public void setNoticeMsgInfo(NoticeMsgInfo noticeMsgInfo) {
		this.noticeMsgInfo = noticeMsgInfo;
	}


	/**
	 * Order in the start-tag chain matters: while a message is open, its branch catches every tag,
	 * so cId or a student tag inside teacherMessage never reaches the student branch.
	 */
	public static JSNoticeMsgDetailList parse(InputStream stream) throws IOException, AppException {
		JSNoticeMsgDetailList list = new JSNoticeMsgDetailList();		
		NoticeMsgInfo msgInfo = null;
		StudentInfo studentInfo = null;
		Result result = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						result = new Result();
					} 
					/**接受状态码*/
					else if (tag.equalsIgnoreCase("errorCode")) {
						result.setErrorCode(StringUtils.toInt(parser.nextText(), -1));
					} 
					/**接受状态内容文本*/
					else if (tag.equalsIgnoreCase("errorMessage")) {
						result.setErrorMessage(parser.nextText().trim());
					}
					
					else if (tag.equalsIgnoreCase("pageSize")) {
						list.setPageSize(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("pageIndex")) {
						list.setPageIndex(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("totalCount")) {
						list.setTotalCount(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("pageCount")) {
						list.setPageCount(StringUtils.toInt(parser.nextText(), 0));
					}
					else if (tag.equalsIgnoreCase("startDate")) {
						list.setStartDate(parser.nextText());
					}
					else if (tag.equalsIgnoreCase("endDate")) {
						list.setEndDate(parser.nextText());
					}
					
					
					//教学消息通知
					else if (tag.equalsIgnoreCase("teacherMessage")) {
						msgInfo = new NoticeMsgInfo();
					}
					else if (msgInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							msgInfo.setcId(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cType")) {
							msgInfo.setcType(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cTypeName")) {
							msgInfo.setcTypeName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cShiftName")) {
							msgInfo.setcShiftName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cSubject")) {
							msgInfo.setcSubject(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cCreateTime")) {
							msgInfo.setcCreateTime(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cStudentCount")) {
							msgInfo.setcStudentCount(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cIsReadCount")) {
							msgInfo.setcIsReadCount(StringUtils.toInt(parser.nextText(), 0));
						}
						//教学消息通知详情
						else if (tag.equalsIgnoreCase("TeacherMsgInfoContent")) {
							
						}
					}
					
					//教学消息通知的学生
					else if (tag.equalsIgnoreCase("student")) {
						studentInfo = new StudentInfo();
					}
					else if (studentInfo != null) {
						if (tag.equalsIgnoreCase("cId")) {
							studentInfo.setcId(StringUtils.toInt(parser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("cName")) {
							studentInfo.setcName(parser.nextText());
						}
						else if (tag.equalsIgnoreCase("cIsRead")) {
							studentInfo.setcIsRead(StringUtils.toInt(parser.nextText(), 0));
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("teacherMessage") && msgInfo != null) {
						list.setNoticeMsgInfo(msgInfo);
						msgInfo = null;
					}
					
					else if (tag.equalsIgnoreCase("student") && studentInfo != null) {
						list.getBeanList().add(studentInfo);
						studentInfo = null;
					}
					else if (tag.equalsIgnoreCase(NODE_START) && list != null) {
						list.setResult(result);
					}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} finally {
			// Closed in finally, so the stream is released whether parsing succeeds or throws.
			stream.close();
		}
		
		return list;
	}
	
	/**
	 * Works on raw text rather than XML events, so nesting is not checked; each value is fetched
	 * by its element name through StringUtils.getItem.
	 */
	public static JSNoticeMsgDetailList _parse(InputStream stream) throws IOException, AppException {
		try {
			String inputStr = StringUtils.inputStreamToStr(stream);
			JSNoticeMsgDetailList list = new JSNoticeMsgDetailList();
			
			// When the stream yields null text, an empty list is returned with no result set.
			if (inputStr != null) {
				Result result = new Result();
				
				/*---------状态信息--------*/
				String sCode = StringUtils.getItem(inputStr, "errorCode");
				// Unlike parse, which passes -1 for errorCode, this call passes 0 to toInt.
				int errorCode = StringUtils.toInt(sCode, 0);
				String errorMessage = StringUtils.getItem(inputStr, "errorMessage");
				
				result.setErrorCode(errorCode);
				result.setErrorMessage(errorMessage);

				/*-------------------总页数、每页条数、总记录数-----------------------*/
				String pageSize = StringUtils.getItem(inputStr, "pageSize");
				String pageIndex = StringUtils.getItem(inputStr, "pageIndex");
				String totalCount = StringUtils.getItem(inputStr, "totalCount");
				String pageCount = StringUtils.getItem(inputStr, "pageCount");
				
				list.setPageSize(StringUtils.toInt(pageSize , 0));
				list.setPageIndex(StringUtils.toInt(pageIndex, 0));
				list.setTotalCount(StringUtils.toInt(totalCount, 0));
				list.setPageCount(StringUtils.toInt(pageCount, 0));
				list.setResult(result);
			}		
			return list;
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}
}
