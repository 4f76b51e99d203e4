/*
 * Base product item holding id, description, image URL and price as strings. TeJiaAdapter binds
 * the image, description and price. VipAdapter reads the id for its detail screen, and
 * JingPinModel extends it without adding fields.
 */
package com.weltemex.cuizuanfang.model;

import java.io.Serializable;

/**
 * 商品列表的一项：特价、商品分类与 VIP 专区共用
 */
public class TeJiaModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String describe;
	private String img;
	private String price;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
