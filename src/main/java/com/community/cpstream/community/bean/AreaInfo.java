/*
 * Holds a district's id and name, plus a checked flag for list selection.
 */
package com.community.cpstream.community.bean;

/**
 * 区、县；aid 随 addr 一起返回给填地址的界面。
 */
public class AreaInfo {

	private String aid;	//区县ID
	private String aname;	//区县名称
	/**
	 * Defaults to false until a list sets it.
	 */
	private boolean checked;	//列表中是否选中

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
