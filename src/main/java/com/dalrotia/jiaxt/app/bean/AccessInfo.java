/*
 * Holds an access token, its secret and an expiry value; the fields are write-only here, and being
 * Serializable lets a filled instance be serialized whole.
 */
package com.dalrotia.jiaxt.app.bean;

import java.io.Serializable;

/**
 * AccessToken 信息
 */
public class AccessInfo implements Serializable {

	private String accessToken;
	private String accessSecret;
	private long expiresIn;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
