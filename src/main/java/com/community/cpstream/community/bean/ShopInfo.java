/*
 * Data holder for the shop page, with ad, activity and product lists plus a remaining-seconds
 * count. Unset lists read as null, and remaining reads as 0.
 */
package com.community.cpstream.community.bean;

import java.util.List;

public class ShopInfo {

	List<AdInfo> ad;
	List<ActivitesInfo> activites;
	List<ProductInfo> commodity;

	long remaining; //剩余秒数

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

	public List<ActivitesInfo> getActivites() {
		return activites;
	}

	public void setActivites(List<ActivitesInfo> activites) {
		this.activites = activites;
	}

	public List<AdInfo> getAd() {
		return ad;
	}

	public void setAd(List<AdInfo> ad) {
		this.ad = ad;
	}
}
