/*
 * Holds one booked service order: the shop and service names, price, contact phone, memo, and when
 * the order was placed and booked for.
 */
package com.community.cpstream.community.bean;

/**
 * 服务订单。
 */
public class ServiceOrderInfo {

	private String orderId;	//订单号
	private String shopName;	//商家名称
	private String goodsName;	//服务名称
	/**
	 * A String, so it is shown as sent and must be parsed before any arithmetic.
	 */
	private String price;	//价格
	private String phone;	//联系电话
	private String memo;	//备注
	/**
	 * addTime and bookTime are separate longs. Nothing here checks that the booking comes after
	 * the order.
	 */
	private long addTime;	//下单时间
	private long bookTime;	//预约时间

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getBookTime() {
		return bookTime;
	}

	public void setBookTime(long bookTime) {
		this.bookTime = bookTime;
	}
}
