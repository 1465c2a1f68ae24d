/*
 * Holds one message in a parent–teacher message thread, filled field by field by a parser. Strings
 * stay null and the two int fields stay 0 until they are set.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 家长留言回复信息
 */
public class ParentMsgDetailInfo extends Base {

	private String content;
	/**
	 * The time stays the server's string, so ordering or formatting it is up to the caller.
	 */
	private String createTime;
	private String studentName;
	private String teacherName;
	private String type;
	private String status;
	/**
	 * The same three content fields, with the same types, as in CourseCommonInfo.
	 */
	private String contentPreview;
	private int contentType;
	private int contentLength;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContentPreview() {
		return contentPreview;
	}

	public void setContentPreview(String contentPreview) {
		this.contentPreview = contentPreview;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
}
