/*
 * A teacher message bean and three ways to build it from a response. parse walks the XML with a
 * pull parser and only fills message fields after a successful result block. _parse and _parse2
 * read the whole stream into a string and pull named items out of it. _parse2 reads a different
 * set of tag names and also fills the type id and the read counts. All three paths route message
 * text through setContent, which strips the content wrapper tags before storing it.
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
 * 消息对象
 */
public class TeacherMessage extends Base implements Serializable{
	private int cId;  // 通知ID
	private int teacherMessagecStudentId;
	private String ifRead;  // 是否已读
	private String teacherName; //教师名称
	private String className; // 班级名称
	private String createTime; // 发送消息时间
	private int typeId; // 类型ID 
	private String type; // 类型名称
	private String subject; //消息标题
	private String content; // 消息内容
	private int studentCount; //学生数
	private int isReadCount; //已读数
	/**
	 * Set by _parse and _parse2 to the complete response text; parse leaves it unset.
	 */
	private String inputStr; // 原始返回字符串
	public static final String UTF8 = "UTF-8";
	public static final String NODE_START = "teacherMessage";

	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public int getTeacherMessagecStudentId() {
		return teacherMessagecStudentId;
	}
	public void setTeacherMessagecStudentId(int teacherMessagecStudentId) {
		this.teacherMessagecStudentId = teacherMessagecStudentId;
	}
	public String getIfRead() {
		return ifRead;
	}
	public void setIfRead(String ifRead) {
		this.ifRead = ifRead;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
			return content;
	}
	public void setContent(String content) {
		// Removes the wrapper tags and then applies StringUtils.replaceXMLString. For example,
		// "<TeacherMsgInfoContent>Hi</TeacherMsgInfoContent>" is reduced to "Hi" before that call.
		// A null argument throws here, so callers must pass text.
		String temp = content.replace("<TeacherMsgInfoContent>", "");
		temp = temp.replace("</TeacherMsgInfoContent>", "");
		temp = StringUtils.replaceXMLString(temp);
		this.content = temp;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public int getStudentCount() {
		return studentCount;
	}
	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}
	public int getIsReadCount() {
		return isReadCount;
	}
	public void setIsReadCount(int isReadCount) {
		this.isReadCount = isReadCount;
	}
	public String getInputStr() {
		return inputStr;
	}
	public void setInputStr(String inputStr) {
		this.inputStr = inputStr;
	}
	/**
	 * 按字段名逐项解析
	 * @param inputStream
	 * @throws java.io.IOException
	 * @throws com.dalrotia.jiaxt.app.AppException
	 */
	public static TeacherMessage _parse(InputStream inputStream) throws IOException,
	AppException{
		try {
			// The whole stream is read into memory first; each field below is then looked up by
			// its element name in that string.
			String inputStr = StringUtils.inputStreamToStr(inputStream);
			TeacherMessage bean = new TeacherMessage();
			// When no text was read, an empty bean with no Result is returned.
			if (inputStr != null) {
				bean.setInputStr(inputStr);
				Result res = new Result();
				// Falls back to 0 here, whereas the pull-parser path uses -1 for an unreadable
				// errorCode.
				res.setErrorCode(StringUtils.toInt(StringUtils.getItem(inputStr,
						"errorCode"),0));
				res.setErrorMessage(StringUtils.getItem(inputStr,
						"errorMessage"));
				
				bean.setcId(StringUtils.toInt(StringUtils.getItem(inputStr,
						"cId"), 0));
				bean.setTeacherMessagecStudentId(StringUtils.toInt(StringUtils.getItem(inputStr,
						"teacherMessagecStudentId"), 0));
				bean.setIfRead(StringUtils.getItem(inputStr,
						"ifRead"));
				bean.setTeacherName(StringUtils.getItem(inputStr,
						"teacherName"));
				bean.setCreateTime(StringUtils.getItem(inputStr,
						"createTime"));
				
				bean.setType(StringUtils.getItem(inputStr,
						"type"));
				bean.setSubject(StringUtils.getItem(inputStr,
						"subject"));
				// The content is built from the TeacherMsgInfoContent item followed by the content
				// item, joined before setContent strips the wrapper tags.
				String msgInfoContent = String.valueOf(StringUtils.getItem(inputStr,
						"TeacherMsgInfoContent"));
				bean.setContent(msgInfoContent + StringUtils.getItem(inputStr,
						"content"));
				// The Result is attached whatever the error code, unlike parse, which gates on
				// success.
				bean.setResult(res);
			}
			return bean;
		} catch (Exception e) {
			// Every exception, including I/O failures while reading, is rethrown as an XML
			// AppException.
			throw AppException.xml(e);
		}
	}
	/**
	 * 按字段名逐项解析
	 * @param inputStream
	 * @throws java.io.IOException
	 * @throws com.dalrotia.jiaxt.app.AppException
	 */
	public static TeacherMessage _parse2(InputStream inputStream) throws IOException,
	AppException{
		try {
			String inputStr = StringUtils.inputStreamToStr(inputStream);
			TeacherMessage bean = new TeacherMessage();
			if (inputStr != null) {
				bean.setInputStr(inputStr);
				Result res = new Result();
				res.setErrorCode(StringUtils.toInt(StringUtils.getItem(inputStr,
						"errorCode"),0));
				res.setErrorMessage(StringUtils.getItem(inputStr,
						"errorMessage"));
				
				bean.setcId(StringUtils.toInt(StringUtils.getItem(inputStr,
						"cId"), 0));
				bean.setTeacherMessagecStudentId(StringUtils.toInt(StringUtils.getItem(inputStr,
						"teacherMessagecStudentId"), 0));
				bean.setIfRead(StringUtils.getItem(inputStr,
						"ifRead"));
				// Reads the c-prefixed element names of this response shape. cShiftName feeds
				// className and cTypeName feeds type; teacherName is not read here.
				bean.setClassName(StringUtils.getItem(inputStr,
						"cShiftName"));
				bean.setCreateTime(StringUtils.getItem(inputStr,
						"cCreateTime"));
				
				bean.setType(StringUtils.getItem(inputStr,
						"cTypeName"));
				bean.setSubject(StringUtils.getItem(inputStr,
						"cSubject"));
				// Numeric items fall back to 0 when missing or unreadable.
				bean.setTypeId(StringUtils.toInt(StringUtils.getItem(inputStr, "cType"), 0));
				bean.setStudentCount(StringUtils.toInt(StringUtils.getItem(inputStr, "cStudentCount"), 0));
				bean.setIsReadCount(StringUtils.toInt(StringUtils.getItem(inputStr, "cIsReadCount"), 0));
				String msgInfoContent = String.valueOf(StringUtils.getItem(inputStr,
						"TeacherMsgInfoContent"));
				bean.setContent(msgInfoContent + StringUtils.getItem(inputStr,
						"content"));
				bean.setResult(res);
			}
			return bean;
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}
	/**
	 * 解析返回teacherMessage数据
	 * @param inputStream
	 * @throws java.io.IOException
	 * @throws com.dalrotia.jiaxt.app.AppException
	 */
	public static TeacherMessage parse(InputStream inputStream) throws IOException,
			AppException{
		
		// Stays null unless a teacherMessage start tag is reached after a successful result, so
		// callers can receive null.
		TeacherMessage message = null;
		Result result = null;
		XmlPullParser pullParser = Xml.newPullParser();
		
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("result")) {
						// 新建结果变量
						result = new Result();
					} else if (tagName.equalsIgnoreCase("errorCode")) {
						// Requires a result start tag earlier in the stream; result is null until
						// then.
						result.setErrorCode(StringUtils.toInt(
								pullParser.nextText(), -1));
					} else if (tagName.equalsIgnoreCase("errorMessage")) {
						result.setErrorMessage(pullParser.nextText().trim());
					} else {
						// 判断是否成功
						if (result == null || !result.OK()) {
							// This break leaves only the switch, so parsing continues with the
							// next event. Message tags before a successful result are skipped
							// rather than ending the loop.
							break;
						}
						// The message object is created only here, so its fields are only filled
						// when this element follows an OK result.
						if (tagName.equalsIgnoreCase(NODE_START)) {
							// 新建对象
							message = new TeacherMessage();
						} else if (message != null) {
							if (tagName.equalsIgnoreCase("cId")) {
								message.setcId(StringUtils.toInt(
										pullParser.nextText(), 0));
							} else if (tagName.equalsIgnoreCase("teacherMessagecStudentId")) {
								message.setTeacherMessagecStudentId(StringUtils.toInt(
										pullParser.nextText(), 0));							
							} else if (tagName.equalsIgnoreCase("ifRead")) {
								message.setIfRead(pullParser.nextText());
							} else if (tagName.equalsIgnoreCase("teacherName")) {
								message.setTeacherName(pullParser.nextText());
							} else if (tagName.equalsIgnoreCase("createTime")) {
								message.setCreateTime(pullParser.nextText());
							} else if (tagName.equalsIgnoreCase("type")) {
								message.setType(pullParser.nextText());
							} else if (tagName.equalsIgnoreCase("subject")) {
								message.setSubject(pullParser.nextText());
							} else if (tagName.equalsIgnoreCase("TeacherMsgInfoContent")) {
								// Only TeacherMsgInfoContent feeds the content here, and
								// setContent strips that wrapper if it appears in the text.
								message.setContent(pullParser.nextText());
							} 
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// 内容解析完成
					if (tagName.equalsIgnoreCase(NODE_START) && result != null
							&& message != null) {
						// The Result is attached on the closing teacherMessage tag; if that tag is
						// never seen, the message is returned without one.
						message.setResult(result);
					}
					break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors become an XML AppException, while I/O errors propagate as they are.
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every exit, including the exception path.
			inputStream.close();
		}
		
		return message;
	}
}
