/*
 * Holds counters, the latest course's sign-in, evaluation and attendance figures as raw strings, a
 * list of ad images and a validation Result, and builds one from an XML stream. parse walks the
 * stream with a pull parser: a result element creates the Result, and a notice element creates the
 * Notice that receives the counts and figures. Each adImgBean element is built up and appended to
 * that Notice's list when it closes. The Result is attached when the notice element closes. XML
 * errors are rethrown as AppException, and the stream is closed in a finally block.
 */
package com.dalrotia.jiaxt.app.bean;

import android.util.Xml;

import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通知实体类
 *
 */
public class Notice implements Serializable {

	public final static String UTF8 = "UTF-8";
	public final static String NODE_ROOT = "dalrotia";
	private int publicInfoCount;// 校园活动数
	
	private int teacherMessageCount;// 教师活动数
	
	private int courseEvalutionCount;// 课堂评价回复数
	
	private int parentMessageCount;// 未读私信数
	
	private String kehao;//课的健康度
	private String baoming;//课的招生状态
	private String shoufei;//课的收费状态
	
	private String date;//最新课程时间
	private String classCount;//最近一次课已签课人数
	private String classSum;//最近一次课需签课人数
	private String evalutionCount;//最近一次课已评课人数
	private String evalutionSum;//最近一次课需评课人数
	private String evalutionRate;//最近一次课评课率
	
	private String attendanceCount;//最近一次课到课人数
	private String attendanceSum;//最近一次课应到课人数
	private String attendanceRate;//最近一次课到课率
	
	
	/**
	 * Holds the ad image being built while parse runs. It lives on the instance parse is called
	 * on, not on the returned Notice, and is reset to null after each ad is added.
	 */
	private AdImgBean adImgBean = null;
	/**
	 * Raw list of ad image entries; parse appends AdImgBean objects to it on the Notice it
	 * returns.
	 */
	List adImgBeanList= new ArrayList();

	public List getAdImgBeanList() {
		return adImgBeanList;
	}

	public void setAdImgBeanList(List adImgBeanList) {
		this.adImgBeanList = adImgBeanList;
	}

	private Result validate;// 验证处理结果

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public int getPublicInfoCount() {
		return publicInfoCount;
	}

	public void setPublicInfoCount(int publicInfoCount) {
		this.publicInfoCount = publicInfoCount;
	}

	public int getTeacherMessageCount() {
		return teacherMessageCount;
	}

	public void setTeacherMessageCount(int teacherMessageCount) {
		this.teacherMessageCount = teacherMessageCount;
	}

	public int getCourseEvalutionCount() {
		return courseEvalutionCount;
	}

	public void setCourseEvalutionCount(int courseEvalutionCount) {
		this.courseEvalutionCount = courseEvalutionCount;
	}

	public int getParentMessageCount() {
		return parentMessageCount;
	}

	public void setParentMessageCount(int parentMessageCount) {
		this.parentMessageCount = parentMessageCount;
	}

	public String getKehao() {
		return kehao;
	}

	public void setKehao(String kehao) {
		this.kehao = kehao;
	}

	public String getBaoming() {
		return baoming;
	}

	public void setBaoming(String baoming) {
		this.baoming = baoming;
	}

	public String getShoufei() {
		return shoufei;
	}

	public void setShoufei(String shoufei) {
		this.shoufei = shoufei;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getClassCount() {
		return classCount;
	}

	public void setClassCount(String classCount) {
		this.classCount = classCount;
	}

	public String getClassSum() {
		return classSum;
	}

	public void setClassSum(String classSum) {
		this.classSum = classSum;
	}

	public String getEvalutionCount() {
		return evalutionCount;
	}

	public void setEvalutionCount(String evalutionCount) {
		this.evalutionCount = evalutionCount;
	}

	public String getEvalutionSum() {
		return evalutionSum;
	}

	public void setEvalutionSum(String evalutionSum) {
		this.evalutionSum = evalutionSum;
	}

	public String getEvalutionRate() {
		return evalutionRate;
	}

	public void setEvalutionRate(String evalutionRate) {
		this.evalutionRate = evalutionRate;
	}

	public String getAttendanceCount() {
		return attendanceCount;
	}

	public void setAttendanceCount(String attendanceCount) {
		this.attendanceCount = attendanceCount;
	}

	public String getAttendanceSum() {
		return attendanceSum;
	}

	public void setAttendanceSum(String attendanceSum) {
		this.attendanceSum = attendanceSum;
	}

	public String getAttendanceRate() {
		return attendanceRate;
	}

	public void setAttendanceRate(String attendanceRate) {
		this.attendanceRate = attendanceRate;
	}

	/**
	 * Returns a new Notice built from the stream, or null when no notice start tag follows a
	 * result tag. The receiver's own counts are never filled.
	 */
	public Notice parse(InputStream inputstream) throws IOException,
			AppException {
		Notice notice = null;
		Result res = null;
		// pull解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputstream, "UTF-8");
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
					} else if (res != null) {
						if (tag.equalsIgnoreCase("notice")) {
							notice =  new Notice();
						} else if (notice != null) {
							if (tag.equalsIgnoreCase("publicInfoCount")) {
								// Counts fall back to 0 when the text is not a number, whereas the
								// figures below are kept as raw strings, so rates stay exactly as
								// received.
								notice.setPublicInfoCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("teacherMessageCount")) {
								notice.setTeacherMessageCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("courseEvalutionCount") 
									|| tag.equalsIgnoreCase("newEvalutionReply")) {
								// Two tag names feed the same counter, so either
								// courseEvalutionCount or newEvalutionReply fills it; if both
								// appear, the later one wins.
								notice.setCourseEvalutionCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("parentMessageCount") 
									|| tag.equalsIgnoreCase("newParentMessage")) {
								// As above, parentMessageCount and newParentMessage both set this
								// counter, and the last one read is kept.
								notice.setParentMessageCount(StringUtils.toInt(
										xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("baoming")) {
								notice.setBaoming(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("kehao")) {
								notice.setKehao(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("shoufei")) {
								notice.setShoufei(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("date")) {
								notice.setDate(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classCount")) {
								notice.setClassCount(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("classSum")) {
								notice.setClassSum(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("evalutionCount")) {
								notice.setEvalutionCount(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("evalutionSum")) {
								notice.setEvalutionSum(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("evalutionRate")) {
								notice.setEvalutionRate(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("attendanceCount")) {
								notice.setAttendanceCount(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("attendanceSum")) {
								notice.setAttendanceSum(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("attendanceRate")) {
								notice.setAttendanceRate(xmlParser.nextText());
							} 
						}
						
						// This check is not chained with else to the notice block, so every start
						// tag is also tested against the ad fields, even while notice is null.
						// cId, imgSrc and adUrl are not handled by the notice block, so each tag's
						// text is consumed only once.
						if (tag.equalsIgnoreCase("adImgBean")) {
							adImgBean = new AdImgBean();
						} else if (adImgBean != null) {
							if (tag.equalsIgnoreCase("cId")) {
								adImgBean.setcId(StringUtils
										.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("imgSrc")) {
								adImgBean.setImgSrc(xmlParser.nextText());
							}else if (tag.equalsIgnoreCase("adUrl")) {
								adImgBean.setAdUrl(xmlParser.nextText());
							} 
						}
					}
				}
					break;
				case XmlPullParser.END_TAG: {
					// A notice can only be created after a result, so a non-null notice always
					// gets the Result here when its element closes.
					if (tag.equalsIgnoreCase("notice") && res != null && notice != null) {
						notice.setValidate(res);
					} else if (tag.equalsIgnoreCase("adImgBean") && adImgBean != null) {
						// Finished ads go into the list of the Notice being built. Clearing the
						// field keeps later cId, imgSrc or adUrl tags from changing an ad already
						// added.
						notice.getAdImgBeanList().add(adImgBean);
						adImgBean = null;
					}
				}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputstream.close();
		}
		return notice;
	}
}
