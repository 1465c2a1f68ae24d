/*
 * A Serializable holder for one student as listed for a class: ids, attendance, score, teacher's
 * note, comment status, read flag, a selection flag and a linked course. The shift parsers in this
 * package set only cId and cName, and the remaining fields keep their Java defaults until their
 * setters are called.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;
import com.dalrotia.jiaxt.app.bean.Course;

import java.io.Serializable;

/**
 * 学生的实体类
 */
public class StudentInfo extends Base implements Serializable {

	public static final String UTF8 = "UTF-8";

	// "cId":85114, //学生
	// id
	// "cNewReply":1, //新回复
	// "cCourseStudentId":1079230, //课程学生id
	// "cAttendance":"出勤", //出勤
	// "cName":"", //姓名
	// "cScore":91, //得分
	// "content":"兴致昂扬，习惯极好", //老师给孩子的话
	// "cCommentStatus":的 //提交状态（点评，未提交，编辑中）

	private int cId;
	/**
	 * An int flag rather than a boolean, defaulting to 0.
	 */
	private int cNewReply; // 是否有新的回复

	private int cCourseStudentId;
	private String cAttendance; // 出勤
	private String cName;
	/**
	 * Held as a String even though the sample value above is numeric, so no conversion is done.
	 */
	private String cScore;
	private String content;
	private String cCommentStatus;
	private String cComment;// 简评
	/**
	 * 1 means read and 0 means unread; 0 is also the default.
	 */
	private int cIsRead;//是否已经阅读1已阅读，0未阅读
	/**
	 * Selection state for the student, false until setChcek is called; its accessors are isChcek
	 * and setChcek.
	 */
	private boolean isChcek;//是否勾选
	/**
	 * Null unless setCourse is called; no parser shown here fills it.
	 */
	private Course course;

	/**
	 * Matches the tag on which the shift parsers open a new StudentInfo.
	 */
	public final static String NODE_START = "student";
	public final static String NODE_ROOT = "dalrotia";


	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getcNewReply() {
		return cNewReply;
	}

	public void setcNewReply(int cNewReply) {
		this.cNewReply = cNewReply;
	}

	public int getcCourseStudentId() {
		return cCourseStudentId;
	}

	public void setcCourseStudentId(int cCourseStudentId) {
		this.cCourseStudentId = cCourseStudentId;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcScore() {
		return cScore;
	}

	public void setcScore(String cScore) {
		this.cScore = cScore;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getcAttendance() {
		return cAttendance;
	}

	public void setcAttendance(String cAttendance) {
		this.cAttendance = cAttendance;
	}

	public String getcCommentStatus() {
		return cCommentStatus;
	}

	public void setcCommentStatus(String cCommentStatus) {
		this.cCommentStatus = cCommentStatus;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public String getcComment() {
		return cComment;
	}

	public void setcComment(String cComment) {
		this.cComment = cComment;
	}

	public int getcIsRead() {
		return cIsRead;
	}

	public void setcIsRead(int cIsRead) {
		this.cIsRead = cIsRead;
	}

	public boolean isChcek() {
		return isChcek;
	}

	public void setChcek(boolean isChcek) {
		this.isChcek = isChcek;
	}

}
