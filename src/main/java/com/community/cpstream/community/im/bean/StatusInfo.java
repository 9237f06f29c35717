/*
 * Serializable record of one neighbourhood status with its images, like and reply counts, and
 * per-user flags. It has plain getters and setters, is filled from JSON by property name, and is
 * passed in intents, for example to StatusCommentActivity.
 */
package com.community.cpstream.community.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 邻里动态。
 */
public class StatusInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String statusId;	//动态ID
	private String nick;	//昵称
	private String head;	//头像
	private String content;	//内容
	private long date;	//发布时间
	/**
	 * The whole object can be put in an intent only if this list serializes too; its elements are
	 * ImageInfo, which is Serializable.
	 */
	private List<ImageInfo> imgs;	//图片
	private int likeNum;	//赞数
	/**
	 * This count changes when a comment is posted, which is why StatusCommentActivity marks the
	 * status list for reload.
	 */
	private int replyNum;	//回复数
	private int isLike;	//1 我已赞过
	private int isSelf;	//1 是自己发表的

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public List<ImageInfo> getImgs() {
		return imgs;
	}

	public void setImgs(List<ImageInfo> imgs) {
		this.imgs = imgs;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}
}
