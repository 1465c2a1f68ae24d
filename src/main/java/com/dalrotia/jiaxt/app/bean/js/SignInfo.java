/*
 * A Serializable record of one student's sign-in row: id, name, charge flag, attendance, absence
 * cause and its id, and comment status. SignInfoList.parse fills it field by field from the
 * children of a student element.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;

import java.io.Serializable;

/**
 * 学生的实体类
 */
public class SignInfo extends Base implements Serializable {
	/**
	 * "cId":123, "cName":"", "cIfCost":"是", "cAttendance":"缺席", "cAbsentCause":"",
	 * "cStatus":"评语中" 
	 */
	private int cId; // 学生id
	private String name; // 学生姓名
	private String ifCost; // 是否收费
	private String attendance;// 出勤
	/**
	 * Free-text absence cause, taken from the cAbsentCause tag.
	 */
	private String cause;
	private String status;// 是否有评语
	/**
	 * Set to -1 by parse when cAbsentCauseID is present but not a number, and left at 0 when the
	 * tag is absent.
	 */
	private int causeID;//请假原因的id号

	/**
	 * Matches the tag on which SignInfoList.parse opens a new SignInfo.
	 */
	public final static String NODE_START = "student";
	public final static String NODE_ROOT = "dalrotia";
	public static final String UTF8 = "UTF-8";

	
	public int getcId() {
		return cId;
	}

	public void setcId(int studentId) {
		this.cId = studentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String studentName) {
		this.name = studentName;
	}

	public String getIfCost() {
		return ifCost;
	}

	public void setIfCost(String ifCost) {
		this.ifCost = ifCost;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public int getCauseID() {
		return causeID;
	}

	public void setCauseID(int causeID) {
		this.causeID = causeID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
