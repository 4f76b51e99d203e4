/*
 * Describes one picture by its path and name, plus a boolean flag read by isSelected; the flag is
 * false until setSelected(true) is called.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 一张图片
 */
public class ImageItem {
	private String imagePath;
	private String imageName;
	/** 照片格子里的"添加"格 */
	private boolean selected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
