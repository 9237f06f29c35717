/*
 * Holds one merchant's group of cart items, with a promotion text and a threshold and deduction
 * pair stored as doubles. It does no arithmetic of its own: comparing a subtotal with full and
 * subtracting discount are left to whoever reads these values.
 */
package com.community.cpstream.community.bean;

import java.util.List;

/**
 * 购物车中一个商家的商品；满 full 元减 discount 元。
 */
public class TrolleyInfo {

	private String businessName;	//商家名称
	private String promotion;	//活动说明
	private double full;	//满多少
	private double discount;	//减多少
	/**
	 * Stored and returned as the same reference, with no copy and no null check, so the caller and
	 * this object share one list.
	 */
	private List<ProductInfo> goodsList;	//商品

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public double getFull() {
		return full;
	}

	public void setFull(double full) {
		this.full = full;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public List<ProductInfo> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<ProductInfo> goodsList) {
		this.goodsList = goodsList;
	}
}
