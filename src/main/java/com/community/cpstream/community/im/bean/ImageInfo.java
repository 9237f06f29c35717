/*
 * Serializable holder for one image URL, so lists of status images can be passed as intent extras
 * to PicActivity.
 */
package com.community.cpstream.community.im.bean;

import java.io.Serializable;

/**
 * 动态里的一张图片。
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;	//图片地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
