/*
 * Holds one private message: title, body, sender and a long time value. The setters do no
 * validation.
 */
package com.community.cpstream.community.bean;

/**
 * 私信。
 */
public class LetterInfo {

	private String title;	//标题
	private String content;	//内容
	private String from;	//发信人
	/**
	 * Stored as given; nothing here formats or checks the value.
	 */
	private long time;	//时间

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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
