/*
 * Pairs a local file path with the form field name it is uploaded under. Neither value is checked
 * here.
 */
package com.community.cpstream.community.bean;

/**
 * 要上传的一张图片：url 是本地路径，name 是上传时的表单字段名。
 */
public class PhotoInfo {

	private String name;	//表单字段名
	private String url;	//本地路径

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
