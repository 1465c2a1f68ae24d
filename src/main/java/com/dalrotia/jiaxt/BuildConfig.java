package com.dalrotia.jiaxt;

// 固定使用Debug模式
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
