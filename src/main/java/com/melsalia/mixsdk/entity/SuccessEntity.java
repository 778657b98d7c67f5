package com.melsalia.mixsdk.entity;

/**
 * A successful login: the session token and the player's uid.
 */
public class SuccessEntity {
	private String token;
	/**
	 * An int: a uid that was never set reads as 0.
	 */
	private int uid;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
