/*
 * Abstract parent of parsed entities, carrying the server's Result alongside the data.
 */
package com.dalrotia.jiaxt.app.bean;

import java.io.Serializable;

/**
 * 实体基类：解析后带回服务器的处理结果
 */
public abstract class Base implements Serializable {

	/**
	 * Charset name that subclasses pass to XmlPullParser.setInput.
	 */
	public final static String UTF8 = "UTF-8";

	protected Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
}
