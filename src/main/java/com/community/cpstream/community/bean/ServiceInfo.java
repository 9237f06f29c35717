/*
 * Holds one service category and, through subClass, a tree of child categories of the same type.
 * It is Serializable, so the whole tree can be passed between screens.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务分类；subClass 是它的子分类。
 */
public class ServiceInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String sortId;	//分类ID
	private String name;	//名称
	private String icon;	//图标
	/**
	 * Each child can hold its own subClass list, so the tree can nest to any depth. The list is
	 * null until set.
	 */
	private List<ServiceInfo> subClass;	//子分类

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<ServiceInfo> getSubClass() {
		return subClass;
	}

	public void setSubClass(List<ServiceInfo> subClass) {
		this.subClass = subClass;
	}
}
