/*
 * Data holder for a timed sale listing, with ad and product lists, the remaining seconds, a start
 * time kept as text and a started int.
 */
package com.community.cpstream.community.bean;

import java.util.List;

public class SeckillInfo {

	List<AdInfo> ad;
	List<ProductInfo> commodity;

	long remaining; //剩余秒数
	/**
	 * Kept as an unparsed String; nothing here converts it to a time value.
	 */
	String start_time;
	int started;

	public long getRemaining() {
		return remaining;
	}

	public void setRemaining(long remaining) {
		this.remaining = remaining;
	}

	public List<ProductInfo> getCommodity() {
		return commodity;
	}

	public void setCommodity(List<ProductInfo> commodity) {
		this.commodity = commodity;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getStarted() {
		return started;
	}

	public void setStarted(int started) {
		this.started = started;
	}

	public List<AdInfo> getAd() {
		return ad;
	}

	public void setAd(List<AdInfo> ad) {
		this.ad = ad;
	}
}
