/*
 * One city level of the province, city and district hierarchy: a name and the DistrictModel list
 * below it.
 */
package com.weltemex.cuizuanfang.model;

import java.util.ArrayList;

/**
 * 城市及其区县
 */
public class CityModel {
	private String name;
	private ArrayList<DistrictModel> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDistrictList(ArrayList<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
