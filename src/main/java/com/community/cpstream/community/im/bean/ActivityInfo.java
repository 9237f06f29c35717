/*
 * Serializable record of one neighbourhood activity as returned by the activity-list request.
 * fastjson fills it through the setters by matching JSON keys to property names. Being
 * Serializable lets it travel as an intent extra to screens such as ActivityDetails and
 * StatusCommentActivity; its accessors only read and write the fields.
 */
package com.community.cpstream.community.im.bean;

import java.io.Serializable;

/**
 * 邻里话题（活动）。
 */
public class ActivityInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id is a string and is sent as-is as the activityId query parameter.
	 */
	private String activityId;	//活动ID
	private String userId;	//发起人ID
	private String nick;	//发起人昵称
	private String head;	//发起人头像
	private String title;	//标题
	private String content;	//内容
	private String introduction;	//介绍，HTML
	private String img;	//图片
	private long date;	//发布时间
	private long startTime;	//开始时间
	private long endTime;	//结束时间
	private int applyNum;	//报名人数
	/**
	 * These flags are ints compared against 1, not booleans, to match the values in the JSON.
	 */
	private int isEnter;	//1 我已报名
	private int isSelf;	//1 是自己发起的
	/**
	 * status is a String, so compare it with equals("0"), not ==.
	 */
	private String status;	//"0" 进行中

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(int applyNum) {
		this.applyNum = applyNum;
	}

	public int getIsEnter() {
		return isEnter;
	}

	public void setIsEnter(int isEnter) {
		this.isEnter = isEnter;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
