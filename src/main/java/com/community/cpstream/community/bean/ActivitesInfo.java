/*
 * Holds one themed activity as Strings: the category id to open, its name, a description and an
 * icon address.
 */
package com.community.cpstream.community.bean;

/**
 * 商城首页的主题活动；商城页按顺序取前四个显示，点开后以 typeId 作分类 ID 打开商品列表。
 */
public class ActivitesInfo {

	/**
	 * Kept as a String and passed on unchanged as the category id.
	 */
	private String typeId;	//分类ID
	private String type;	//主题名称
	private String description;	//主题描述
	private String icon;	//图标地址

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
