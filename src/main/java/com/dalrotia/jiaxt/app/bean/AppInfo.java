/*
 * Pairs an app's display name with its icon Drawable; unlike the Base beans, it carries no Result
 * and is not Serializable.
 */
package com.dalrotia.jiaxt.app.bean;

import android.graphics.drawable.Drawable;

/**
 * 可用于分享的应用
 */
public class AppInfo {

	private String appName;
	private Drawable appIcon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
