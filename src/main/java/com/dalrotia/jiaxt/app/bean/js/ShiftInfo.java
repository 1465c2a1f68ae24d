/*
 * Pairs a class's numeric cId with its name; both are plain fields with no checks.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;

/**
 * 班级信息
 */
public class ShiftInfo extends Base {

	private int cId;
	private String name;

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
