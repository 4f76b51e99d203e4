package com.weltemex.cuizuanfang.model;

/**
 * 一张图片
 */
public class ImageItem {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
