/*
 * Top level of the address hierarchy: a province name and its list of CityModel entries, each
 * holding its own districts.
 */
package com.weltemex.cuizuanfang.model;

import java.util.ArrayList;

/**
 * 省份及其城市
 */
public class ProvinceModel {
	private String name;
	/**
	 * Null until setCityList is called.
	 */
	private ArrayList<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityModel> cityList) {
		this.cityList = cityList;
	}
}
