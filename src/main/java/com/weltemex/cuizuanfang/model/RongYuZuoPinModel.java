/*
 * Holds one honoured work: id, description, main image URL and the small-image string. It is
 * Serializable with a fixed serialVersionUID, so instances can be passed as Serializable extras in
 * an Intent or Bundle.
 */
package com.weltemex.cuizuanfang.model;

import java.io.Serializable;

/**
 * 荣誉作品：xiaotupian 为逗号分隔的小图地址
 */
public class RongYuZuoPinModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String describe;
	private String img;
	private String xiaotupian;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setXiaotupian(String xiaotupian) {
		this.xiaotupian = xiaotupian;
	}
}
