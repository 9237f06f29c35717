/*
 * Serializable holder for one product option: a name plus all its allowed values packed into one
 * comma-separated string, which this class stores but never splits.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 商品的一种规格；paramValues 是逗号分隔的可选值。
 */
public class TypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paramName;	//规格名称
	private String paramValues;	//可选值，逗号分隔

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamValues(String paramValues) {
		this.paramValues = paramValues;
	}
}
