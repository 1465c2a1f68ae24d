/*
 * Describes a message thread between a teacher and a student by their ids and names, a new-message
 * count and the last message's time and content, and builds one from an XML stream. The static
 * parse reads the result element first and only takes message fields while that Result reports OK.
 * It attaches the Result to the ParentMessage when the parentMessage element closes. The id and
 * name getters derive their values from the teacher and student fields rather than returning the
 * stored id and name.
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

public class ParentMessage extends Base implements Serializable{
	public final static String UTF8 = "UTF-8";
	public final static String NODE_START = "parentMessage";
	
	private int id;
	private int newCount;
	private String lastTime;
	private String lastContent;
	private String name;
	private int teacherId;
	private int studentId;
	private String teacherName;
	private String studentName;
	private int teacherRole;
	
	public int getTeacherRole() {
		return teacherRole;
	}

	public void setTeacherRole(int teacherRole) {
		this.teacherRole = teacherRole;
	}

	/**
	 * The value is derived rather than stored. For example, teacherId 12 and studentId 30 give 42,
	 * as do 30 and 12, and whatever was passed to setId is not returned.
	 */
	public int getId() {
		return studentId+teacherId;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	/**
	 * Concatenates the teacher name and then the student name with no separator. Because both
	 * getters turn null into an empty string, teacherName "A" with no student name yields "A".
	 */
	public String getName() {
		return getTeacherName()+getStudentName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName==null?"":studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getTeacherName() {
		return teacherName==null?"":teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	
	/**
	 * Returns null when there is no parentMessage tag after an
	 * OK result.
	 */
	public static ParentMessage parse(InputStream inputStream) throws IOException,AppException {
		ParentMessage parentMessage = null;
		Result res = null;
		// pull解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			// Unlike the other parsers, this one uses the class constant for the encoding name,
			// which holds the same value.
			xmlParser.setInput(inputStream, UTF8);
			// 某事件类型
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG: {
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(
								xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (res != null && res.OK()) {
						if (tag.equalsIgnoreCase("parentMessage")) {
							parentMessage = new ParentMessage();
						} else if (parentMessage != null) {
							// This check is separate from the chain below, but a teacherId tag
							// fails every later test, so its text is still read only once.
							if (tag.equalsIgnoreCase("teacherId")) {
								parentMessage.setTeacherId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							}
							if (tag.equalsIgnoreCase("studentId")) {
								parentMessage.setStudentId(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("teacherName")) {
								parentMessage.setTeacherName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("studentName")) {
								parentMessage.setStudentName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("newCount")) {
								// Numeric fields fall back to 0 when toInt cannot parse the text.
								parentMessage.setNewCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("lastTime")) {
								parentMessage.setLastTime(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("lastContent")) {
								parentMessage.setLastContent(xmlParser.nextText());
							} 
						}
					}
				}
					break;
				case XmlPullParser.END_TAG: {
					// The Result is copied onto the message only at its closing tag, through the
					// setResult it inherits from Base.
					if (tag.equalsIgnoreCase(NODE_START) && res != null && parentMessage != null) {
						parentMessage.setResult(res);
					}
				}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
			
		return parentMessage;
	}
}
