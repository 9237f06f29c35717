/*
 * Holds one tracking step: its status text and the long time it was added.
 */
package com.community.cpstream.community.bean;

/**
 * 物流跟踪的一条记录。
 */
public class LogisticsInfo {

	private String content;	//物流信息
	private long add_time;	//时间

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}
}
