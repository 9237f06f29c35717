/*
 * Holds one coupon's terms and state. Unlike the beans that travel in Bundles, it is not
 * Serializable.
 */
package com.community.cpstream.community.bean;

/**
 * 优惠券。
 */
public class CouponInfo {

	private String couponsId;	//优惠券ID
	/**
	 * reach is display text, while fullAmount is the number to compare an order total against. The
	 * two are not kept in step here.
	 */
	private String reach;	//使用条件，如 满100减10
	private String descraption;	//说明
	private float sum;	//面额
	private float fullAmount;	//满多少可用
	private long endTime;	//到期时间
	/**
	 * A coupon whose status was never set reads 0 and so counts as usable.
	 */
	private int status;	//0 可使用，小于0 已使用或已过期
	/**
	 * Defaults to false. It reflects one order's total, so the same coupon can be usable for one
	 * order and not for another.
	 */
	private boolean notUse;	//当前订单金额不够，不可用

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

	public String getReach() {
		return reach;
	}

	public void setReach(String reach) {
		this.reach = reach;
	}

	public String getDescraption() {
		return descraption;
	}

	public void setDescraption(String descraption) {
		this.descraption = descraption;
	}

	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public float getFullAmount() {
		return fullAmount;
	}

	public void setFullAmount(float fullAmount) {
		this.fullAmount = fullAmount;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isNotUse() {
		return notUse;
	}

	public void setNotUse(boolean notUse) {
		this.notUse = notUse;
	}
}
