/*
 * Serializable user record passed between screens as an intent extra; PersonalInfo reads it back
 * under the key "userInfo". The same shape serves the logged-in user, friends, group members and
 * applicants, so each use fills only the fields it needs. The only field with a non-default start
 * value is choiceCommunityId.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 用户；登录后的当前用户，也用于好友、群成员和报名者。
 * choiceCommunityId 为 "0" 表示还没有选择社区。
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so Java serialization uses this id instead of computing one from the class shape,
	 * which would change whenever members are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * PersonalInfo compares this with the logged-in user's id to hide its buttons, and passes it
	 * to ChatActivity as the single chat target id.
	 */
	private String userId;	//用户ID
	private String nick;	//昵称
	private String head;	//头像
	private String phone;	//手机号
	/**
	 * PersonalInfo shows "0" as male and "1" as female; any other value, null included, shows the
	 * label with nothing after it.
	 */
	private String sex;	//性别
	private String introduction;	//简介
	private String choiceCommunityId = "0";	//选择的社区ID，"0" 还没有选择
	private String communityId;	//社区ID
	/**
	 * When this is null, PersonalInfo shows the community label with an empty value.
	 */
	private String communityName;	//社区名称
	private String communityAddress;	//社区地址
	/**
	 * Balance and points are kept as strings, so any arithmetic on them needs parsing first.
	 */
	private String sum;	//余额
	private String integral;	//积分
	/**
	 * A plain int count with no bounds checking; it starts at 0 when never set.
	 */
	private int coupon;	//优惠券张数
	private int isMember;	//大于0 已是群成员
	private long addTime;	//申请时间

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getChoiceCommunityId() {
		return choiceCommunityId;
	}

	public void setChoiceCommunityId(String choiceCommunityId) {
		this.choiceCommunityId = choiceCommunityId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public void setCommunityAddress(String communityAddress) {
		this.communityAddress = communityAddress;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
