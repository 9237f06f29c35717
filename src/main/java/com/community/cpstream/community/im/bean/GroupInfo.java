/*
 * Serializable data holder for a chat group: several ids, names, description, counts, founder,
 * icon, join time, a membership flag and a list of users. Each field has a getter and setter pair
 * with no checks or conversions, so every value is stored exactly as given. Being Serializable
 * lets it be put into a Bundle or Intent extra.
 */
package com.community.cpstream.community.im.bean;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {
	/**
	 * Kept fixed so streams written before fields are added still match this class when read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 系统群
	 */
	public static int GROUP_TYPE_SYSTEM = 1;
	/**
	 * 好友群
	 */
	public static int GROUP_TYPE_FRIEND = 2;
	
	// 用户id
	String userId;
	// 群id
	String id;
	// 群名称
	String name;
	// 群名称
	String groupName;
	// 群介绍
	String groupDesc;
	// 群成员数
	String groupMember;
	// 群号
	String groupNo;
	// 群成员id
	String memberId;
	/**
	 * Kept apart from id and chatGroupId; each has its own accessor and none is derived from
	 * another.
	 */
	String groupId;
	// 环信群id
	String chatGroupId;
	// 群类型
	int groupType;
	// 群总人数
	int totalNum;
	// 群在线人数
	int onNum;
	// 加群时间
	long addTime;
	/**
	 * A separate int from groupType; nothing here links the two.
	 */
	int type;
	
	List<com.community.cpstream.community.bean.UserInfo> friend;
	
	/**
	 * Stored as given; it is not derived from the friend list size or from totalNum.
	 */
	int peoNum;
	
	/**
	 * Leaves all fields at Java defaults: null for strings and the list, 0 for numbers, so
	 * isMember starts at 0, which is neither of its documented values.
	 */
	public GroupInfo() {}
	
	/**
	 * Only name is stored; number and onlineNumber are ignored, so totalNum and onNum stay 0.
	 */
	public GroupInfo(String name, String number, int onlineNumber){
		this.name = name;
	}
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getPeoNum() {
		return peoNum;
	}
	public void setPeoNum(int peoNum) {
		this.peoNum = peoNum;
	}

	public List<com.community.cpstream.community.bean.UserInfo> getFriend() {
		return friend;
	}
	public void setFriend(List<com.community.cpstream.community.bean.UserInfo> friend) {
		this.friend = friend;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
	public long getAddTime() {
		return addTime;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public String getGroupMember() {
		return groupMember;
	}
	public void setGroupMember(String groupMember) {
		this.groupMember = groupMember;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getChatGroupId() {
		return chatGroupId;
	}
	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}
	public int getGroupType() {
		return groupType;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getOnNum() {
		return onNum;
	}

	public void setOnNum(int onNum) {
		this.onNum = onNum;
	}
	String founderId;
	public String getFounderId() {
		return founderId;
	}

	public void setFounderId(String founderId) {
		this.founderId = founderId;
	}
	String icon;
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	int isMember; //1是，2否
	public int getIsMember() {
		return isMember;
	}

	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}
}
