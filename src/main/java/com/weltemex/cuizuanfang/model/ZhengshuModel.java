/*
 * Holds one certificate result: its number (bianhao), name and imgs string. ZhengshuAdapter shows
 * the number and name. Being Serializable, an instance can also travel as an Intent extra.
 */
package com.weltemex.cuizuanfang.model;

import java.io.Serializable;

/**
 * 证书：编号、名称与证书图片
 */
public class ZhengshuModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bianhao;
	private String name;
	private String imgs;

	public String getBianhao() {
		return bianhao;
	}

	public void setBianhao(String bianhao) {
		this.bianhao = bianhao;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
