/*
 * Holds one points or recharge record. integral and sum are Strings, so a signed value like +10 is
 * kept as text rather than as a number.
 */
package com.community.cpstream.community.bean;

/**
 * 积分或充值记录的一条。
 */
public class IntegralInfo {

	private String type;	//来源
	private String integral;	//积分变化，如 +10
	private String sum;	//充值金额
	private long time;	//时间

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
