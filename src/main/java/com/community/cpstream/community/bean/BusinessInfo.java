/*
 * Holds one shop's identity, images, contact details, rating and distance as plain fields. It is
 * Serializable, so the whole record can move between screens.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 商家、门店；在各界面之间放进 Bundle 传递。
 */
public class BusinessInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String businessId;	//商家ID
	private String name;	//名称
	private String merchant;	//商家名称
	private String icon;	//图标
	private String img;	//门店背景图
	private String address;	//地址
	private String phone;	//联系电话
	/**
	 * phone and tell are separate fields, and nothing here copies one into the other, so a dial
	 * action must pick which one to use.
	 */
	private String tell;	//拨打的电话
	private String introduction;	//简介
	/**
	 * The setter stores any float, so the 0 to 5 range is not checked here.
	 */
	private float star;	//评分，0～5
	/**
	 * Held as a String, so it is shown as sent and must be parsed before any numeric comparison.
	 */
	private String distance;	//距离，单位 km

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
