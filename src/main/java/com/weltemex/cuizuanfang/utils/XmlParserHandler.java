/*
 * SAX handler that builds a list of provinces from nested province, city and district elements.
 * startElement creates the model and its empty child list, and each district is added to the
 * current city's list at once. endElement attaches the finished child list and appends a city to
 * its province, or a province to the result. Call getDataList after parsing ends.
 */
package com.weltemex.cuizuanfang.utils;

import com.weltemex.cuizuanfang.model.CityModel;
import com.weltemex.cuizuanfang.model.DistrictModel;
import com.weltemex.cuizuanfang.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析省市区数据：province、city、district 三层元素，名称在 name 属性里
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;
	private CityModel cityModel;
	private ArrayList<CityModel> cityList;
	private ArrayList<DistrictModel> districtList;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			provinceModel = new ProvinceModel();
			// getValue(0) reads the first attribute by position, so the name must be each
			// element's first attribute.
			provinceModel.setName(attributes.getValue(0));
			cityList = new ArrayList<CityModel>();
		} else if (qName.equals("city")) {
			cityModel = new CityModel();
			cityModel.setName(attributes.getValue(0));
			districtList = new ArrayList<DistrictModel>();
		} else if (qName.equals("district")) {
			DistrictModel districtModel = new DistrictModel();
			districtModel.setName(attributes.getValue(0));
			// A district must appear inside a city, because districtList is created only when a
			// city element starts.
			districtList.add(districtModel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("city")) {
			// The city gets the district list built since its start tag; the next city replaces
			// the field, so lists are never shared.
			cityModel.setDistrictList(districtList);
			cityList.add(cityModel);
		} else if (qName.equals("province")) {
			provinceModel.setCityList(cityList);
			provinceList.add(provinceModel);
		}
	}
}
