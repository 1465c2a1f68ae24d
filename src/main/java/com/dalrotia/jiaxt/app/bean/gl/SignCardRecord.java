/*
 * Holds one card swipe: the time as a string in cTime and the location, both filled in by
 * SignCardRecordList.parse.
 */
package com.dalrotia.jiaxt.app.bean.gl;

import com.dalrotia.jiaxt.app.bean.Base;

/**
 * 刷卡记录
 */
public class SignCardRecord extends Base {

	private String cTime;
	private String location;

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
