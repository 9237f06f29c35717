/*
 * Holds one province or city with a checked flag for list selection.
 */
package com.community.cpstream.community.bean;

/**
 * 省、直辖市或城市；id 用来查询它下面的区县。
 */
public class PcBean {

	private String id;	//ID
	private String name;	//名称
	/**
	 * Defaults to false until a list sets it.
	 */
	private boolean checked;	//列表中是否选中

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
