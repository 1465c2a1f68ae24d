/*
 * Plain data holder for one message entry; EvaluateMessageList.parse creates one for each message
 * element and fills it through these setters.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;

import java.io.Serializable;

/**
 * 软件评价信息实体类
 */
@SuppressWarnings("serial")
public class EvaluateMessage extends Base implements Serializable{
	/**
	 * Same element name that EvaluateMessageList.parse uses to open and close each entry.
	 */
	public static final String NODE_START = "message";
    public static final String UTF8 = "UTF-8";
    /**
     * Text fields stay null when their tag is absent from the response.
     */
    private String cContent;  // 留言信息内容
    private String cCreateTime;  // 留言时间
    /**
     * Numeric fields keep Java's default 0 until set; EvaluateMessageList stores -1 when their
     * text is not a number.
     */
    private int cIsRead;  // 是否已读
    private int cIsSelf;  // 是不是本人的留言
    private String cUserName;  // 留言人姓名
    private int contentType;  // 留言类型
    private String contentPreview;  // 留言预览
    private int contentLength;  // 录音长度
	public String getcContent() {
		return cContent;
	}
	public void setcContent(String cContent) {
		this.cContent = cContent;
	}
	public String getcCreateTime() {
		return cCreateTime;
	}
	public void setcCreateTime(String cCreateTime) {
		this.cCreateTime = cCreateTime;
	}
	public int getcIsRead() {
		return cIsRead;
	}
	public void setcIsRead(int cIsRead) {
		this.cIsRead = cIsRead;
	}
	public int getcIsSelf() {
		return cIsSelf;
	}
	public void setcIsSelf(int cIsSelf) {
		this.cIsSelf = cIsSelf;
	}
	public String getcUserName() {
		return cUserName;
	}
	public void setcUserName(String cUserName) {
		this.cUserName = cUserName;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getContentPreview() {
		return contentPreview;
	}
	public void setContentPreview(String contentPreview) {
		this.contentPreview = contentPreview;
	}
	public int getContentLength() {
		return contentLength;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
}
