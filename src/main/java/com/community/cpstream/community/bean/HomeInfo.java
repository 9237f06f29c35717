/*
 * Data holder for the home screen: the user's community, three 0/1 status flags, ad and choice
 * lists, an integral count and a choice community ID. Setters store values unchecked.
 */
package com.community.cpstream.community.bean;

import java.util.List;

public class HomeInfo {

	String community; //用户所属社区

	/**
	 * Ints rather than booleans, so a value other than 0 or 1 is stored as given, and an unset
	 * flag reads as 0.
	 */
	int owner;		//:  0 社区没有业主,1 社区有业主
	int	signIn;		//: 0 今天没签到,1 今天签到
	int activity;	//:  0 还没有社区活动,1 正在进行社区活动


	/**
	 * Both lists stay null until set; callers must check before iterating.
	 */
	List<AdInfo> ad;
	List<ChoiceInfo> choice;
	int integral;    //积分

	String choiceCommunityId; //社区精选ID


	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getSignIn() {
		return signIn;
	}

	public void setSignIn(int signIn) {
		this.signIn = signIn;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public List<AdInfo> getAd() {
		return ad;
	}

	public void setAd(List<AdInfo> ad) {
		this.ad = ad;
	}

	public List<ChoiceInfo> getChoice() {
		return choice;
	}

	public void setChoice(List<ChoiceInfo> choice) {
		this.choice = choice;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getChoiceCommunityId() {
		return choiceCommunityId;
	}

	public void setChoiceCommunityId(String choiceCommunityId) {
		this.choiceCommunityId = choiceCommunityId;
	}
}
