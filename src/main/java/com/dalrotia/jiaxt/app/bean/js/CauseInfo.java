/*
 * Pairs a numeric id with a display name for one absence reason; id is 0 until set.
 */
package com.dalrotia.jiaxt.app.bean.js;

import com.dalrotia.jiaxt.app.bean.Base;

/**
 * 缺勤原因
 */
public class CauseInfo extends Base {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
