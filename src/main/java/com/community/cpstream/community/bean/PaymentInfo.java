/*
 * Holds one property bill: the household number, unit price, amount, late fee, date and paid
 * status.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 物业账单。
 */
public class PaymentInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String billId;	//账单ID
	private String name;	//账单名称
	/**
	 * A String, so a household number with leading zeros or letters is kept as sent.
	 */
	private String number;	//户号
	/**
	 * price, sum and penalty are independent doubles. No total to pay is computed here, so adding
	 * the late fee is the caller's job.
	 */
	private double price;	//物业单价
	private double sum;	//金额
	private double penalty;	//滞纳金
	private long date;	//账单日期
	/**
	 * An unset bill reads 0, which counts as unpaid.
	 */
	private int status;	//0 未缴费，1 已缴费

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSum() {
		return sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public double getPenalty() {
		return penalty;
	}

	public void setPenalty(double penalty) {
		this.penalty = penalty;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
