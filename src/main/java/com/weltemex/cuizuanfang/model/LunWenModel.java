/*
 * Holds one paper entry shown on the home page: id, title, a count string and a time string. Each
 * field is a plain string, set and read without validation.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 首页的每日论文：count 为评论数
 */
public class LunWenModel {
	private String id;
	private String title;
	private String count;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
