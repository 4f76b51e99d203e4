/*
 * Lowest level of the address hierarchy, holding only a district name.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 区县
 */
public class DistrictModel {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
