/*
 * Plain holder for one delivery address: an id string, the receiver name, a phone number, a
 * combined province-city string, the detailed address and whether it is the default. Every field
 * is read and written only through its getter and setter, with no validation.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 收货地址
 */
public class AddressModel {
	private String id;
	private String receiver;
	private String tel;
	private String provincecity;
	private String address;
	/**
	 * Defaults to false, so a new instance is not the default address until it is set.
	 */
	private boolean defaultaddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvincecity() {
		return provincecity;
	}

	public void setProvincecity(String provincecity) {
		this.provincecity = provincecity;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefaultaddress() {
		return defaultaddress;
	}

	public void setDefaultaddress(boolean defaultaddress) {
		this.defaultaddress = defaultaddress;
	}
}
