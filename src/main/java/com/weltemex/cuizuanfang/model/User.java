/*
 * Holds the logged-in account: id, token, pawd, username, display name, avatar URL, gender and
 * userType, all strings. MyFragment reads name, username and image, and any of them may be null.
 * MyFragment falls back to username when name is null or empty.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 登录用户
 */
public class User {
	private String id;
	private String token;
	private String pawd;
	private String username;
	private String name;
	private String image;
	private String gender;
	private String userType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPawd() {
		return pawd;
	}

	public void setPawd(String pawd) {
		this.pawd = pawd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
