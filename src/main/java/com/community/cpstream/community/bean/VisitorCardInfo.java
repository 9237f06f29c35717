/*
 * Serializable visitor pass record: the community, the inviter, the household number and phone,
 * how many uses are left, the expiry value and the address of the QR image. It only stores these
 * values. A zero or negative use count, or any date, is accepted without checks.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 访客通行证。
 */
public class VisitorCardInfo implements Serializable {

	/**
	 * Fixed so Java serialization does not derive the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String passId;	//通行证ID
	private String community;	//小区名称
	private String inviter;	//邀请人
	private String number;	//户号
	private String phone;	//联系电话
	/**
	 * Not decremented or checked anywhere in this class; any change comes through setSeveral.
	 */
	private int several;	//可用次数
	private long date;	//有效期
	private String codeUrl;	//二维码图片地址

	public String getPassId() {
		return passId;
	}

	public void setPassId(String passId) {
		this.passId = passId;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSeveral() {
		return several;
	}

	public void setSeveral(int several) {
		this.several = several;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getCodeUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}
}
