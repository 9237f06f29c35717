/*
 * Pairs a courier's id with its display name, both as Strings.
 */
package com.community.cpstream.community.bean;

/**
 * 快递公司。
 */
public class ExpressInfo {

	private String id;	//快递公司ID
	private String name;	//快递公司名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
