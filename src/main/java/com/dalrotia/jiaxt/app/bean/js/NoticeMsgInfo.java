/*
 * Plain data holder for one teacher notice message, with getter and setter pairs that the list
 * parsers fill from XML child elements. It implements Serializable, so instances can be written
 * out and restored with Java serialization.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;

import java.io.Serializable;

/**
 * 消息通知实体类
 */
public class NoticeMsgInfo extends Base implements Serializable {
	/**
	 * Matches the teacherMessage element name that the list parsers use for one entry.
	 */
	public static final String NODE_START = "teacherMessage";
	public static final String UTF8 = "UTF-8";
	
	/**
	 * cId and cType hold integers parsed from numeric text, while the descriptive fields keep the
	 * raw element text.
	 */
	private int cId;
	private int cType;
	private String cTypeName;
	private String cShiftName;
	private String cSubject;
	private String cCreateTime;
	/**
	 * The list parsers read both counts as integers; each stays 0 when its tag is absent, because
	 * it is set only when the tag appears.
	 */
	private int cStudentCount;
	private int cIsReadCount;
	
	private String content;
	
	
	public int getcId() {
		return cId;
	}


	public void setcId(int cId) {
		this.cId = cId;
	}


	public int getcType() {
		return cType;
	}


	public void setcType(int cType) {
		this.cType = cType;
	}


	public String getcTypeName() {
		return cTypeName;
	}


	public void setcTypeName(String cTypeName) {
		this.cTypeName = cTypeName;
	}


	public String getcShiftName() {
		return cShiftName;
	}


	public void setcShiftName(String cShiftName) {
		this.cShiftName = cShiftName;
	}


	public String getcSubject() {
		return cSubject;
	}


	public void setcSubject(String cSubject) {
		this.cSubject = cSubject;
	}


	public String getcCreateTime() {
		return cCreateTime;
	}


	public void setcCreateTime(String cCreateTime) {
		this.cCreateTime = cCreateTime;
	}


	public int getcStudentCount() {
		return cStudentCount;
	}


	public void setcStudentCount(int cStudentCount) {
		this.cStudentCount = cStudentCount;
	}


	public int getcIsReadCount() {
		return cIsReadCount;
	}


	public void setcIsReadCount(int cIsReadCount) {
		this.cIsReadCount = cIsReadCount;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}
}
