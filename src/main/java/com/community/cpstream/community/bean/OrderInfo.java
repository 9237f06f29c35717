/*
 * Holds one order with its amounts, payment type, delivery details and products. A placed order
 * can also hold the child orders it was split into, each of the same type. It is Serializable, so
 * the whole tree travels between screens together with its ProductInfo list.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单；下单时 orderIds 列出按商家拆分出的各个订单。
 */
public class OrderInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;	//订单号
	/**
	 * Same type as this class, so each child can carry its own orderId and amounts. The list is
	 * null until set.
	 */
	private List<OrderInfo> orderIds;	//拆分出的订单
	private String name;	//商家名称
	private int status;	//订单状态
	/**
	 * statusName comes alongside status, and nothing here maps one to the other.
	 */
	private String statusName;	//状态名称
	/**
	 * An unset order reads 0, which means balance. The codes skip 3.
	 */
	private int buyType;	//0 余额，1 支付宝，2 微信，4 货到付款
	/**
	 * Stored on its own and not recounted from commodity.
	 */
	private int number;	//商品件数
	private float sum;	//商品总额
	private float reduceAmount;	//优惠金额
	private float freight;	//运费
	/**
	 * Stored, not derived. Nothing here computes sum minus reduceAmount plus freight, so 100 - 10
	 * + 5 = 95 holds only if the values were sent that way.
	 */
	private float actualAmount;	//实付金额
	private long orderDate;	//下单时间
	private String consignee;	//收货人
	private String phone;	//联系电话
	private String address;	//收货地址
	/**
	 * Holds ProductInfo, which is Serializable. Serializing an order also needs the List
	 * implementation itself to be serializable.
	 */
	private List<ProductInfo> commodity;	//订单中的商品

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public List<OrderInfo> getOrderIds() {
		return orderIds;
	}

	public void setOrderIds(List<OrderInfo> orderIds) {
		this.orderIds = orderIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public float getReduceAmount() {
		return reduceAmount;
	}

	public void setReduceAmount(float reduceAmount) {
		this.reduceAmount = reduceAmount;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public float getActualAmount() {
		return actualAmount;
	}

	public void setActualAmount(float actualAmount) {
		this.actualAmount = actualAmount;
	}

	public long getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(long orderDate) {
		this.orderDate = orderDate;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<ProductInfo> getCommodity() {
		return commodity;
	}

	public void setCommodity(List<ProductInfo> commodity) {
		this.commodity = commodity;
	}
}
