/*
 * Holds one system message or notice, including the sender and group ids that friend and group
 * invitations refer to. It is Serializable, so a whole message can be handed to a detail screen.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 系统消息或公告；放进 Bundle 交给 MessageDetail。
 */
public class MsgInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String msgId;	//消息ID
	/**
	 * Example: type 3 is deletable and type 1 is not. An unset record reads 0 and is not deletable
	 * either.
	 */
	private int type;	//消息类型，2 好友申请，3 入群邀请，大于1 的可删除
	private String title;	//标题
	private String content;	//内容
	private String photo;	//图片
	private long time;	//时间
	/**
	 * An unset record reads 0, which counts as not handled. Only 1 marks it handled.
	 */
	private int status;	//1 已处理
	/**
	 * senderId and groupId matter for invitation types and may be null for other messages.
	 */
	private String senderId;	//发送者ID
	private String groupId;	//群ID

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
