/*
 * Holds a property office's contact details for one community as plain Strings: its name, a
 * description and a phone number.
 */
package com.community.cpstream.community.bean;

/**
 * 物业联系方式。
 */
public class PropertyInfo {

	private String community;	//社区名称
	private String description;	//描述
	private String phone;	//电话

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
