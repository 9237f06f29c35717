// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Neighbours, IM side: users, friends and friend groups, groups and their members, requests.
 * <p>
 * friendGroups: id, userId, name (a user's default group 我的好友 is made when first needed);
 * friends: userId, friendId, groupId (one row each way; a row whose groupId is none of the user's
 * groups shows under the default group). groups: groupId, groupName, icon, ownerId, description,
 * date (ms), valid (1; 0 once dissolved); groupMembers: groupId, userId. Requests go to the
 * receiver's message centre as sysmsgs rows: msgId, userId (receiver), senderId, groupId, type
 * (2 friend request, 3 group invitation, 4 request to join a group), title, content, photo, time,
 * status (1 waiting for an answer, as MessageDetail shows its agree/refuse buttons). The chat itself
 * runs in the IM service on the device, which knows users by userId and takes each group's members
 * from getGroupList.
 */
public class ImApi implements Api {

    private static final int FRIEND_REQUEST = 2;
    private static final int GROUP_INVITATION = 3;
    private static final int JOIN_REQUEST = 4;
    private static final int WAITING = 1;

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-im.json");
        routes.put("im/searchUser", this::searchUser);
        routes.put("im/getFriends", this::getFriends);
        routes.put("im/createFriendGroup", this::createFriendGroup);
        routes.put("im/applyAddFriends", this::applyAddFriends);
        routes.put("im/searchGroup", this::searchGroup);
        routes.put("im/getGroupList", this::getGroupList);
        routes.put("im/getGroupInfo", this::getGroupInfo);
        routes.put("im/getGroupMember", this::getGroupMember);
        routes.put("im/createGroup", this::createGroup);
        routes.put("im/applyAddGroup", this::applyAddGroup);
        routes.put("im/inviteAddGroup", this::inviteAddGroup);
        routes.put("im/awayGroup", this::awayGroup);
        routes.put("im/setGroupInvalid", this::setGroupInvalid);
    }

    /** A user as the IM screens read it (bean.UserInfo); sex "0" man, "1" woman, "2" not given. */
    public static JSONObject person(Store store, JSONObject user) {
        JSONObject community = store.find("communities", "commId", user.getString("communityId"));
        String sex = user.getString("sex");
        JSONObject info = new JSONObject(true);
        info.put("userId", user.getString("userId"));
        info.put("nick", user.getString("nick"));
        info.put("head", user.getString("head"));
        info.put("sex", "男".equals(sex) ? "0" : "女".equals(sex) ? "1" : "2");
        info.put("communityName", community == null ? "" : community.getString("commName"));
        return info;
    }

    /** The user's default friend group, made when the user has none. */
    public static JSONObject defaultFriendGroup(Store store, String userId) {
        List<JSONObject> groups = store.findAll("friendGroups", "userId", userId);
        if (!groups.isEmpty()) {
            return groups.get(0);
        }
        JSONObject group = new JSONObject(true);
        group.put("id", store.nextId("friendGroups", "id"));
        group.put("userId", userId);
        group.put("name", "我的好友");
        store.list("friendGroups").add(group);
        return group;
    }

    private JSONObject user(String userId) {
        return userId.isEmpty() ? null : store.find("users", "userId", userId);
    }

    /** The group, or null when there is none or it was dissolved. */
    private JSONObject group(String groupId) {
        JSONObject group = store.find("groups", "groupId", groupId);
        return group != null && group.getIntValue("valid") == 1 ? group : null;
    }

    private boolean isMember(String groupId, String userId) {
        for (JSONObject member : store.findAll("groupMembers", "groupId", groupId)) {
            if (member.getString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private boolean areFriends(String userId, String friendId) {
        for (JSONObject friend : store.findAll("friends", "userId", userId)) {
            if (friend.getString("friendId").equals(friendId)) {
                return true;
            }
        }
        return false;
    }

    /** A group as GroupInfo reads it (and isMember for the asking user). */
    private JSONObject groupInfo(JSONObject group, String userId) {
        JSONObject info = new JSONObject(true);
        info.put("groupId", group.getString("groupId"));
        info.put("groupName", group.getString("groupName"));
        info.put("groupDesc", group.getString("description"));
        info.put("icon", group.getString("icon"));
        info.put("founderId", group.getString("ownerId"));
        info.put("peoNum", store.findAll("groupMembers", "groupId", group.getString("groupId")).size());
        info.put("addTime", group.getLongValue("date"));
        info.put("isMember", isMember(group.getString("groupId"), userId) ? 1 : 0);
        return info;
    }

    /**
     * Puts a request into the receiver's message centre; false when the same request from the
     * same sender is still waiting there.
     */
    private boolean request(String receiverId, JSONObject sender, String groupId, int type, String title,
            String content, String photo) {
        for (JSONObject msg : store.findAll("sysmsgs", "userId", receiverId)) {
            if (msg.getIntValue("type") == type && msg.getIntValue("status") == WAITING
                    && sender.getString("userId").equals(msg.getString("senderId"))
                    && groupId.equals(msg.getString("groupId"))) {
                return false;
            }
        }
        JSONObject msg = new JSONObject(true);
        msg.put("msgId", store.nextId("sysmsgs", "msgId"));
        msg.put("userId", receiverId);
        msg.put("senderId", sender.getString("userId"));
        msg.put("groupId", groupId);
        msg.put("type", type);
        msg.put("title", title);
        msg.put("content", content);
        msg.put("photo", photo);
        msg.put("time", System.currentTimeMillis());
        msg.put("status", WAITING);
        store.list("sysmsgs").add(msg);
        return true;
    }

    /** keyword: part of a nick, or a whole phone number. */
    private JSONObject searchUser(Request request) {
        String keyword = request.param("keyword").trim();
        if (keyword.isEmpty()) {
            return Handler.fail("请输入关键字");
        }
        JSONArray found = new JSONArray();
        for (Object item : store.list("users")) {
            JSONObject user = (JSONObject) item;
            if (user.getString("nick").contains(keyword) || user.getString("phone").equals(keyword)) {
                found.add(person(store, user));
            }
        }
        return found.isEmpty() ? Handler.fail("没有找到该用户") : Handler.ok("获取成功", found);
    }

    /**
     * userId; without groupId the friends by friend group (id, name, totalNum, onNum, friend), with
     * it every friend once with isMember of that group. No presence is kept, so onNum is 0.
     */
    private JSONObject getFriends(Request request) {
        String userId = request.param("userId");
        if (user(userId) == null) {
            return Handler.fail("用户不存在");
        }
        String groupId = request.param("groupId");
        JSONArray data = new JSONArray();
        if (!groupId.isEmpty()) {
            for (JSONObject friend : store.findAll("friends", "userId", userId)) {
                JSONObject info = person(store, user(friend.getString("friendId")));
                info.put("isMember", isMember(groupId, friend.getString("friendId")) ? 1 : 0);
                data.add(info);
            }
            return Handler.ok("获取成功", data);
        }
        String defaultId = defaultFriendGroup(store, userId).getString("id");
        Map<String, JSONArray> byGroup = new LinkedHashMap<>();
        for (JSONObject group : store.findAll("friendGroups", "userId", userId)) {
            byGroup.put(group.getString("id"), new JSONArray());
        }
        for (JSONObject friend : store.findAll("friends", "userId", userId)) {
            JSONArray list = byGroup.get(friend.getString("groupId"));
            (list == null ? byGroup.get(defaultId) : list).add(person(store, user(friend.getString("friendId"))));
        }
        for (JSONObject group : store.findAll("friendGroups", "userId", userId)) {
            JSONArray friends = byGroup.get(group.getString("id"));
            JSONObject info = new JSONObject(true);
            info.put("id", group.getString("id"));
            info.put("userId", userId);
            info.put("name", group.getString("name"));
            info.put("totalNum", friends.size());
            info.put("onNum", 0);
            info.put("friend", friends);
            data.add(info);
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, name. */
    private JSONObject createFriendGroup(Request request) {
        String userId = request.param("userId");
        String name = request.param("name").trim();
        if (user(userId) == null) {
            return Handler.fail("用户不存在");
        }
        if (name.isEmpty()) {
            return Handler.fail("请输入分组名称");
        }
        defaultFriendGroup(store, userId);
        for (JSONObject group : store.findAll("friendGroups", "userId", userId)) {
            if (group.getString("name").equals(name)) {
                return Handler.fail("该分组已存在");
            }
        }
        JSONObject group = new JSONObject(true);
        group.put("id", store.nextId("friendGroups", "id"));
        group.put("userId", userId);
        group.put("name", name);
        store.list("friendGroups").add(group);
        return Handler.ok("创建成功", group);
    }

    /** userId (who asks), friendId. */
    private JSONObject applyAddFriends(Request request) {
        JSONObject user = user(request.param("userId"));
        JSONObject friend = user(request.param("friendId"));
        if (user == null || friend == null) {
            return Handler.fail("用户不存在");
        }
        if (user == friend) {
            return Handler.fail("不能添加自己为好友");
        }
        if (areFriends(user.getString("userId"), friend.getString("userId"))) {
            return Handler.fail("你们已经是好友了");
        }
        if (!request(friend.getString("userId"), user, "", FRIEND_REQUEST, "好友申请",
                user.getString("nick") + " 请求添加你为好友", user.getString("head"))) {
            return Handler.fail("已发送过好友申请，请等待对方同意");
        }
        return Handler.ok("好友申请已发送", null);
    }

    /** keyword: part of a group's name, or its number. Dissolved groups are not found. */
    private JSONObject searchGroup(Request request) {
        String keyword = request.param("keyword").trim();
        if (keyword.isEmpty()) {
            return Handler.fail("请输入关键字");
        }
        JSONArray found = new JSONArray();
        for (Object item : store.list("groups")) {
            JSONObject group = (JSONObject) item;
            if (group.getIntValue("valid") == 1
                    && (group.getString("groupName").contains(keyword) || group.getString("groupId").equals(keyword))) {
                found.add(groupInfo(group, request.param("userId")));
            }
        }
        return found.isEmpty() ? Handler.fail("没有找到该群组") : Handler.ok("获取成功", found);
    }

    /** userId: the groups the user is in, each with memberId (its members' ids, joined by commas). */
    private JSONObject getGroupList(Request request) {
        String userId = request.param("userId");
        JSONArray data = new JSONArray();
        for (JSONObject member : store.findAll("groupMembers", "userId", userId)) {
            JSONObject group = group(member.getString("groupId"));
            if (group != null) {
                JSONObject info = groupInfo(group, userId);
                StringJoiner ids = new StringJoiner(",");
                for (JSONObject each : store.findAll("groupMembers", "groupId", group.getString("groupId"))) {
                    ids.add(each.getString("userId"));
                }
                info.put("memberId", ids.toString());
                data.add(info);
            }
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, groupId. */
    private JSONObject getGroupInfo(Request request) {
        JSONObject group = group(request.param("groupId"));
        if (group == null) {
            return Handler.fail("该群不存在或已解散");
        }
        return Handler.ok("获取成功", groupInfo(group, request.param("userId")));
    }

    /** userId, groupId: the members in the order they joined. */
    private JSONObject getGroupMember(Request request) {
        JSONObject group = group(request.param("groupId"));
        if (group == null) {
            return Handler.fail("该群不存在或已解散");
        }
        JSONArray data = new JSONArray();
        for (JSONObject member : store.findAll("groupMembers", "groupId", group.getString("groupId"))) {
            data.add(person(store, user(member.getString("userId"))));
        }
        return Handler.ok("获取成功", data);
    }

    /** Multipart: userId, name and the file part icon. The founder is the group's first member. */
    private JSONObject createGroup(Request request) {
        JSONObject user = user(request.param("userId"));
        String name = request.param("name").trim();
        if (user == null) {
            return Handler.fail("用户不存在");
        }
        if (name.isEmpty()) {
            return Handler.fail("群名称不能为空");
        }
        if (request.files("icon").isEmpty()) {
            return Handler.fail("请上传群图标");
        }
        JSONObject group = new JSONObject(true);
        group.put("groupId", store.nextId("groups", "groupId"));
        group.put("groupName", name);
        group.put("icon", request.files("icon").get(0));
        group.put("ownerId", user.getString("userId"));
        group.put("description", "");
        group.put("date", System.currentTimeMillis());
        group.put("valid", 1);
        store.list("groups").add(group);
        JSONObject member = new JSONObject(true);
        member.put("groupId", group.getString("groupId"));
        member.put("userId", user.getString("userId"));
        store.list("groupMembers").add(member);
        return Handler.ok("创建成功", groupInfo(group, user.getString("userId")));
    }

    /** userId (who asks to join), groupId: the request goes to the founder. */
    private JSONObject applyAddGroup(Request request) {
        JSONObject user = user(request.param("userId"));
        JSONObject group = group(request.param("groupId"));
        if (user == null || group == null) {
            return Handler.fail(user == null ? "用户不存在" : "该群不存在或已解散");
        }
        if (isMember(group.getString("groupId"), user.getString("userId"))) {
            return Handler.fail("你已是该群成员");
        }
        if (!request(group.getString("ownerId"), user, group.getString("groupId"), JOIN_REQUEST, "加群申请",
                user.getString("nick") + " 申请加入群 " + group.getString("groupName"), user.getString("head"))) {
            return Handler.fail("已申请过，请等待群主同意");
        }
        return Handler.ok("申请已发送，请等待群主同意", null);
    }

    /** userId (a member), friendId (one of the member's friends), groupId. */
    private JSONObject inviteAddGroup(Request request) {
        JSONObject user = user(request.param("userId"));
        JSONObject friend = user(request.param("friendId"));
        JSONObject group = group(request.param("groupId"));
        if (user == null || friend == null || group == null) {
            return Handler.fail(group == null ? "该群不存在或已解散" : "用户不存在");
        }
        String groupId = group.getString("groupId");
        if (!isMember(groupId, user.getString("userId"))) {
            return Handler.fail("你不是该群成员");
        }
        if (!areFriends(user.getString("userId"), friend.getString("userId"))) {
            return Handler.fail("只能邀请好友");
        }
        if (isMember(groupId, friend.getString("userId"))) {
            return Handler.fail("该好友已是群成员");
        }
        if (!request(friend.getString("userId"), user, groupId, GROUP_INVITATION, "群邀请",
                user.getString("nick") + " 邀请你加入群 " + group.getString("groupName"), group.getString("icon"))) {
            return Handler.fail("已邀请过该好友，请等待对方同意");
        }
        return Handler.ok("邀请已发送", null);
    }

    /** userId, groupId: a member other than the founder leaves. */
    private JSONObject awayGroup(Request request) {
        String userId = request.param("userId");
        JSONObject group = group(request.param("groupId"));
        if (group == null) {
            return Handler.fail("该群不存在或已解散");
        }
        if (group.getString("ownerId").equals(userId)) {
            return Handler.fail("群主不能退出该群，可以解散该群");
        }
        for (Iterator<Object> it = store.list("groupMembers").iterator(); it.hasNext(); ) {
            JSONObject member = (JSONObject) it.next();
            if (member.getString("groupId").equals(group.getString("groupId")) && member.getString("userId").equals(userId)) {
                it.remove();
                return Handler.ok("已退出该群", null);
            }
        }
        return Handler.fail("你不是该群成员");
    }

    /** userId (the founder), groupId: the group is dissolved. */
    private JSONObject setGroupInvalid(Request request) {
        JSONObject group = group(request.param("groupId"));
        if (group == null) {
            return Handler.fail("该群不存在或已解散");
        }
        if (!group.getString("ownerId").equals(request.param("userId"))) {
            return Handler.fail("只有群主可以解散该群");
        }
        group.put("valid", 0);
        return Handler.ok("该群已解散", null);
    }
}
