/*
 * Holds one paper in the paper list: id, title, image URL, time and full content, all plain
 * strings with getters and setters. It carries content that LunWenModel lacks, and it lacks
 * LunWenModel's count.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 论文列表的一篇
 */
public class LunWenViewpModel {
	private String id;
	private String title;
	private String img;
	private String time;
	private String content;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
