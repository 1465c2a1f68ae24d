/*
 * Holds one teacher comment on a course as plain fields that a parser fills in. Text fields stay
 * null and the int fields stay 0 until they are set. Getters and setters only copy the values and
 * add no behaviour to Base.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 课程点评信息
 */
public class CourseCommonInfo extends Base {

	private int cId;
	private String commonContent;
	/**
	 * Times are kept as the server's strings; nothing here parses or formats them.
	 */
	private String commonCreateTime;
	private String commonTeacherName;
	private String commonType;
	/**
	 * contentPreview, contentType and contentLength take the same form as in ParentMsgDetailInfo,
	 * so both kinds of message can carry attached content alike.
	 */
	private String contentPreview;
	private int contentType;
	private int contentLength;

	public void setcId(int cId) {
		this.cId = cId;
	}

	public String getCommonContent() {
		return commonContent;
	}

	public void setCommonContent(String commonContent) {
		this.commonContent = commonContent;
	}

	public String getCommonCreateTime() {
		return commonCreateTime;
	}

	public void setCommonCreateTime(String commonCreateTime) {
		this.commonCreateTime = commonCreateTime;
	}

	public String getCommonTeacherName() {
		return commonTeacherName;
	}

	public void setCommonTeacherName(String commonTeacherName) {
		this.commonTeacherName = commonTeacherName;
	}

	public String getCommonType() {
		return commonType;
	}

	public void setCommonType(String commonType) {
		this.commonType = commonType;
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
