/*
 * Holds the image URL of one carousel slide and no other state.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 轮播图的一张图片
 */
public class Banner {
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
