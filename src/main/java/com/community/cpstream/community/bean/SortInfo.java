/*
 * Pairs a product category's id with its display name, both as Strings.
 */
package com.community.cpstream.community.bean;

/**
 * 商品分类。
 */
public class SortInfo {

	private String sortId;	//分类ID
	private String name;	//分类名称

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
