/*
 * One ad image entry with an id, an image source and a link URL; extending Base lets it also carry
 * the server's Result.
 */
package com.dalrotia.jiaxt.app.bean;

/**
 * 首页广告图片
 */
public class AdImgBean extends Base {

	private int cId;
	private String imgSrc;
	private String adUrl;

	public void setcId(int cId) {
		this.cId = cId;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
