/*
 * Holds one ad's title, body and image address as Strings.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 广告；随商品详情的图片列表一起放进 Bundle，所以可序列化。
 */
public class AdInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;	//标题
	private String content;	//内容，可为 HTML
	private String url;	//图片地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
