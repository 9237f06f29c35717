/*
 * Holds two lists that are set together: AdInfo ads and ServiceInfo shop entries. Both stay null
 * until their setter is called.
 */
package com.community.cpstream.community.bean;

import java.util.List;

public class ConvenInfo {
	
	List<AdInfo> ad;	//广告
	List<ServiceInfo> shop;

	public List<AdInfo> getAd() {
		return ad;
	}

	public void setAd(List<AdInfo> ad) {
		this.ad = ad;
	}

	public List<ServiceInfo> getShop() {
		return shop;
	}

	public void setShop(List<ServiceInfo> shop) {
		this.shop = shop;
	}
}
