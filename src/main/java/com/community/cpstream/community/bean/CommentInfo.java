/*
 * Serializable record of one product comment: its ID, the commenter's ID, account, nickname and
 * head image, the text, a star rating and the time it was added, each with a plain getter and
 * setter.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * No field is transient, so default serialization writes all eight fields.
 */
public class CommentInfo implements Serializable {

	String judgeId; //商品评论ID

	String userId; //用户ID
	String content; //内容
	/**
	 * Stored as float, so fractional ratings such as 4.5 are kept as given; no range is checked.
	 */
	float star; // 星级

	String head; //头像
	String userAccount; //用户账号
	String nick; //用户昵称
	long addTime; //评论时间

	public String getJudgeId() {
		return judgeId;
	}

	public void setJudgeId(String judgeId) {
		this.judgeId = judgeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
