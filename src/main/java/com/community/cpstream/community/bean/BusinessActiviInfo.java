/*
 * Holds only the name of one full-reduction offer.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 商家的一条满减活动。
 */
public class BusinessActiviInfo implements Serializable {

	/**
	 * A fixed value of 1 lets lists of offers inside serialized products stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String name;	//活动名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
