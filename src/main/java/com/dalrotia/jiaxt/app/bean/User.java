/*
 * Holds a signed-in account's profile from the server, two local login flags and a nested Notice
 * of unread counts. parse walks an XML reply with an Android pull parser and fills a Result from
 * the result, errorCode and errorMessage elements. It copies profile elements into the User only
 * while that Result reports OK. A notice element creates the Notice, whose four counters come from
 * the elements after it. The Result is attached when result closes, and the stream is closed
 * before parse returns or throws.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户实体类
 * 
 */
public class User extends Base {

	private int cId;
	private int messageToParent;
	private String cLoginName;
	private String cFullName;
	private String cPassword;
	private String cUserType;
	private String cUserRole;
	private String disableVideo;
	private String cShowType;
	
	private boolean isRememberMe;
	private boolean isAutoLogin;
	private Notice notice;// 登录时带回的未读数

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getMessageToParent() {
		return messageToParent;
	}

	public void setMessageToParent(int messageToParent) {
		this.messageToParent = messageToParent;
	}

	public String getcLoginName() {
		return cLoginName;
	}

	public void setcLoginName(String cLoginName) {
		this.cLoginName = cLoginName;
	}

	public String getcFullName() {
		return cFullName;
	}

	public void setcFullName(String cFullName) {
		this.cFullName = cFullName;
	}

	public String getcPassword() {
		return cPassword;
	}

	public void setcPassword(String cPassword) {
		this.cPassword = cPassword;
	}

	public String getDisableVideo() {
		return disableVideo;
	}

	public void setDisableVideo(String disableVideo) {
		this.disableVideo = disableVideo;
	}
	
	public String getcShowType() {
		return cShowType;
	}

	public void setcShowType(String cShowType) {
		this.cShowType = cShowType;
	}

	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}
	
	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public String getcUserType() {
		return cUserType;
	}

	public void setcUserType(String cUserType) {
		this.cUserType = cUserType;
	}

	public String getcUserRole() {
		return cUserRole;
	}

	public void setcUserRole(String cUserRole) {
		this.cUserRole = cUserRole;
	}

	/**
	 * Takes over inputStream: the finally block closes it whether parsing succeeds or fails, and
	 * XML errors are rethrown wrapped by AppException.xml.
	 */
	public static User parse(InputStream inputStream) throws IOException,
			AppException {
		User user = new User();
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null on text and document events, but tag is only dereferenced in the
				// START_TAG and END_TAG cases, where the parser supplies a name.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						// nextText reads the element's text and leaves the parser on its END_TAG,
						// so the next() at the bottom of the loop steps past it and the END_TAG
						// case never sees these leaf elements.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if((res !=null) && res.OK()){
						if (tag.equalsIgnoreCase("cId")) {
							user.cId = StringUtils.toInt(
									xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("cLoginName")) {
							user.setcLoginName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cFullName")) {
							user.setcFullName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cPassword")) {
							user.setcPassword(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cUserType")) {
							user.setcUserType(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("cRole")) {
							user.setcUserRole(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("showCharge")) {
							user.setcShowType(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("disableVideo")) {
							user.setDisableVideo(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("messageToParent")) {
							user.setMessageToParent(StringUtils.toInt(
									xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("notice")) {
							user.setNotice(new Notice());
						} else if (user.getNotice() != null) {
							if (tag.equalsIgnoreCase("publicInfoCount")) {
								user.getNotice().setPublicInfoCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("teacherMessageCount")) {
								user.getNotice().setTeacherMessageCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("courseEvalutionCount")) {
								user.getNotice().setCourseEvalutionCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("parentMessageCount")) {
								user.getNotice().setParentMessageCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							}
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					// The result start tag does not call nextText, so its END_TAG reaches this
					// case, and the Result built from its children is attached here.
					if (tag.equalsIgnoreCase("result")
							&& res != null) {
						user.setResult(res);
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
		return user;
	}
}
