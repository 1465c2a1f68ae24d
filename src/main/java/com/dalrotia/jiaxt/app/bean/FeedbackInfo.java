/*
 * Carries one piece of user feedback: the message text, optional contact details (mail, qq, tel)
 * and the strings sys and ver. All are plain strings that stay null until set, and nothing here
 * checks them.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 用户反馈
 */
public class FeedbackInfo extends Base {

	private String content;
	private String mail;
	private String qq;
	private String tel;
	private String sys;
	private String ver;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
