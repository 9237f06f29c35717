package com.community.cpstream.community.bean;

/**
 * 服务器回复；data 保留为 JSON 文本，由调用者再解析。
 */
public class ResultBean {

	private String data;	//数据，JSON 文本

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
