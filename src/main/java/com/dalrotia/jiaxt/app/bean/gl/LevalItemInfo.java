/*
 * Holds one leave record as strings as the server delivers them: its start time, end time and
 * type, plus an id that can be set.
 */
package com.dalrotia.jiaxt.app.bean.gl;

import com.dalrotia.jiaxt.app.bean.Base;

/**
 * 请假记录
 */
public class LevalItemInfo extends Base {

	private String id;
	private String startTime;
	private String endTime;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
