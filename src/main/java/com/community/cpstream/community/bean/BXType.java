/*
 * Pairs a repair service type code with its display name.
 */
package com.community.cpstream.community.bean;

/**
 * 报修的服务类型。
 */
public class BXType {

	/**
	 * Kept as a String, so codes with leading zeros keep them.
	 */
	private String code;	//服务类型编码
	private String name;	//服务类型名称

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
