/*
 * Holds one attendance exception record as strings copied from the server: the day, an in/out
 * marker, the expected time, the actual time and a type. The class does no parsing or comparison
 * of these values.
 */
package com.dalrotia.jiaxt.app.bean.gl;

import com.dalrotia.jiaxt.app.bean.Base;

/**
 * 考勤异常记录
 */
public class AttendanceRecordInfo extends Base {

	private String id;
	private String date;
	private String inOut;
	private String oughtTime;
	private String realTime;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

	public String getOughtTime() {
		return oughtTime;
	}

	public void setOughtTime(String oughtTime) {
		this.oughtTime = oughtTime;
	}

	public String getRealTime() {
		return realTime;
	}

	public void setRealTime(String realTime) {
		this.realTime = realTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
