/*
 * Holds one residential community and whether the user is a verified owner there.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 社区（小区）。
 */
public class CommunityInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String commId;	//社区ID
	private String commName;	//社区名称
	private String address;	//地址
	private String icon;	//图标
	/**
	 * An unset record reads 0, which means not a verified owner. Only 1 marks verification.
	 */
	private int owner;	//1 已认证业主，其他 没有

	public String getCommId() {
		return commId;
	}

	public void setCommId(String commId) {
		this.commId = commId;
	}

	public String getCommName() {
		return commName;
	}

	public void setCommName(String commName) {
		this.commName = commName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}
}
