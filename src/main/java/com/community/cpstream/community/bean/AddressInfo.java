/*
 * Holds one delivery address as plain fields with getters and setters. It is Serializable, so a
 * whole address can travel in an Intent or Bundle.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 收货地址；编辑时整条放进 Bundle 交给 NewAddress。
 */
public class AddressInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String addressId;	//地址ID
	private String consignee;	//收货人
	private String phone;	//联系电话
	/**
	 * areaId and area are stored independently, and nothing here keeps the id in step with the
	 * name text.
	 */
	private String areaId;	//区县ID
	private String area;	//省市区
	private String address;	//详细地址
	/**
	 * An address never given a value reads 0, which counts as not default. Every value other than
	 * 1 means the same.
	 */
	private int defaul;	//1 默认地址，其他 不是

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDefaul() {
		return defaul;
	}

	public void setDefaul(int defaul) {
		this.defaul = defaul;
	}
}
