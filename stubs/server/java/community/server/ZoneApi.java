// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Neighbours, zone side: statuses, topics, likes, replies and sign-ups.
 * <p>
 * statuses: statusId, userId, content, imgs (URLs), date (ms), likes (userIds). statusReplies and
 * topicReplies: replyId, statusId / activityId, userId, replyUserId ("" for a comment), content,
 * addTime. topics: activityId, userId, title, content, img, date, startTime, endTime (ms).
 * topicApplies: applyId, activityId, userId, phone, name (the note), addTime. errorLogs: userId,
 * files, addTime. Lists are newest first, 15 a page (the app offers "load more" on a full page).
 */
public class ZoneApi implements Api {

    private static final int PAGE_SIZE = 15;
    private static final int MAX_IMAGES = 6;
    private static final String PHONE = "1\\d{10}";

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-zone.json");
        routes.put("zone/getStatusList", this::getStatusList);
        routes.put("zone/statusDetails", this::statusDetails);
        routes.put("zone/createStatus", this::createStatus);
        routes.put("zone/likeStatus", this::likeStatus);
        routes.put("zone/replyStatus", r -> reply(r, "statuses", "statusId", "statusReplies"));
        routes.put("zone/delStatusOrAct", this::delStatusOrAct);
        routes.put("zone/getActivityList", this::getActivityList);
        routes.put("zone/activityDetails", this::activityDetails);
        routes.put("zone/createActivity", this::createActivity);
        routes.put("zone/replyActivity", r -> reply(r, "topics", "activityId", "topicReplies"));
        routes.put("zone/applyActivity", this::applyActivity);
        routes.put("zone/seeApplyList", this::seeApplyList);
    }

    /** userId, pageNo. */
    private JSONObject getStatusList(Request request) {
        String userId = request.param("userId");
        store.user(userId);
        JSONArray data = new JSONArray();
        for (JSONObject status : page("statuses", request.param("pageNo"))) {
            data.add(statusInfo(status, userId));
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, statusId: the status and its comments. */
    private JSONObject statusDetails(Request request) {
        JSONObject status = store.find("statuses", "statusId", request.param("statusId"));
        if (status == null) {
            return Handler.fail("动态不存在或已删除");
        }
        return details(statusInfo(status, request.param("userId")), "statusReplies", "statusId", status.getString("statusId"));
    }

    /** Multipart: userId, content, imgs (up to six files). */
    private JSONObject createStatus(Request request) {
        JSONObject user = store.user(request.param("userId"));
        String content = request.param("content").trim();
        if (content.isEmpty()) {
            return Handler.fail("动态内容不能为空");
        }
        List<String> imgs = request.files("imgs");
        if (imgs.size() > MAX_IMAGES) {
            return Handler.fail("最多只能上传六张图片");
        }
        JSONObject status = new JSONObject(true);
        status.put("statusId", store.nextId("statuses", "statusId"));
        status.put("userId", user.getString("userId"));
        status.put("content", content);
        status.put("imgs", new JSONArray(new ArrayList<Object>(imgs)));
        status.put("date", System.currentTimeMillis());
        status.put("likes", new JSONArray());
        store.list("statuses").add(status);
        return Handler.ok("发布成功", statusInfo(status, user.getString("userId")));
    }

    /** userId, statusId: one like a user. */
    private JSONObject likeStatus(Request request) {
        String userId = request.param("userId");
        JSONObject status = store.find("statuses", "statusId", request.param("statusId"));
        if (status == null) {
            return Handler.fail("动态不存在或已删除");
        }
        store.user(userId);
        JSONArray likes = status.getJSONArray("likes");
        if (likes.contains(userId)) {
            return Handler.fail("您已经赞过了");
        }
        likes.add(userId);
        return Handler.ok("点赞成功", null);
    }

    /** userId, statusId or activityId, content, replyUserId (when answering a comment). */
    private JSONObject reply(Request request, String collection, String key, String replies) {
        JSONObject target = store.find(collection, key, request.param(key));
        if (target == null) {
            return Handler.fail("statuses".equals(collection) ? "动态不存在或已删除" : "活动不存在或已删除");
        }
        String userId = request.param("userId");
        store.user(userId);
        String content = request.param("content").trim();
        String replyUserId = request.param("replyUserId");
        if (content.isEmpty()) {
            return Handler.fail(replyUserId.isEmpty() ? "评论内容不能为空" : "回复内容不能为空");
        }
        if (!replyUserId.isEmpty() && store.find("users", "userId", replyUserId) == null) {
            return Handler.fail("回复的用户不存在");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("replyId", store.nextId(replies, "replyId"));
        reply.put(key, target.getString(key));
        reply.put("userId", userId);
        reply.put("replyUserId", replyUserId);
        reply.put("content", content);
        reply.put("addTime", System.currentTimeMillis());
        store.list(replies).add(reply);
        return Handler.ok(replyUserId.isEmpty() ? "评论成功" : "回复成功", null);
    }

    /** userId, type (1 status, 2 topic), id: only the author removes it, with its replies and sign-ups. */
    private JSONObject delStatusOrAct(Request request) {
        String type = request.param("type");
        boolean status = "1".equals(type);
        String key = status ? "statusId" : "activityId";
        JSONObject item = status || "2".equals(type) ? store.find(status ? "statuses" : "topics", key, request.param("id")) : null;
        if (item == null) {
            return Handler.fail("内容不存在或已删除");
        }
        if (!item.getString("userId").equals(request.param("userId"))) {
            return Handler.fail("只能删除自己发布的内容");
        }
        String id = item.getString(key);
        store.list(status ? "statuses" : "topics").remove(item);
        for (String collection : status ? new String[] {"statusReplies"} : new String[] {"topicReplies", "topicApplies"}) {
            store.list(collection).removeAll(store.findAll(collection, key, id));
        }
        return Handler.ok("删除成功", null);
    }

    /** userId, pageNo. */
    private JSONObject getActivityList(Request request) {
        String userId = request.param("userId");
        store.user(userId);
        JSONArray data = new JSONArray();
        for (JSONObject topic : page("topics", request.param("pageNo"))) {
            data.add(topicInfo(topic, userId));
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, actiId: the topic and its comments. */
    private JSONObject activityDetails(Request request) {
        JSONObject topic = store.find("topics", "activityId", request.param("actiId"));
        if (topic == null) {
            return Handler.fail("活动不存在或已删除");
        }
        return details(topicInfo(topic, request.param("userId")), "topicReplies", "activityId", topic.getString("activityId"));
    }

    /** userId, title, content, startTime, endTime (ms); multipart with an img file when a picture was chosen. */
    private JSONObject createActivity(Request request) {
        JSONObject user = store.user(request.param("userId"));
        String title = request.param("title").trim();
        String content = request.param("content").trim();
        if (title.isEmpty()) {
            return Handler.fail("活动标题不能为空");
        }
        if (content.isEmpty()) {
            return Handler.fail("活动内容不能为空");
        }
        long start;
        long end;
        try {
            start = Long.parseLong(request.param("startTime"));
            end = Long.parseLong(request.param("endTime"));
        } catch (NumberFormatException e) {
            return Handler.fail("请选择活动时间");
        }
        if (end <= start) {
            return Handler.fail("结束时间要晚于开始时间");
        }
        List<String> img = request.files("img");
        JSONObject topic = new JSONObject(true);
        topic.put("activityId", store.nextId("topics", "activityId"));
        topic.put("userId", user.getString("userId"));
        topic.put("title", title);
        topic.put("content", content);
        topic.put("img", img.isEmpty() ? "" : img.get(0));
        topic.put("date", System.currentTimeMillis());
        topic.put("startTime", start);
        topic.put("endTime", end);
        store.list("topics").add(topic);
        return Handler.ok("发布成功", topicInfo(topic, user.getString("userId")));
    }

    /** userId, actiId, phone, name (the applicant's note). */
    private JSONObject applyActivity(Request request) {
        String userId = request.param("userId");
        JSONObject topic = store.find("topics", "activityId", request.param("actiId"));
        if (topic == null) {
            return Handler.fail("活动不存在或已删除");
        }
        store.user(userId);
        if (topic.getString("userId").equals(userId)) {
            return Handler.fail("不能报名自己发起的活动");
        }
        String phone = request.param("phone").trim();
        if (!phone.matches(PHONE)) {
            return Handler.fail("手机号格式不正确");
        }
        if (topic.getLongValue("endTime") < System.currentTimeMillis()) {
            return Handler.fail("活动已结束");
        }
        if (applied(topic, userId)) {
            return Handler.fail("您已报名该活动");
        }
        JSONObject apply = new JSONObject(true);
        apply.put("applyId", store.nextId("topicApplies", "applyId"));
        apply.put("activityId", topic.getString("activityId"));
        apply.put("userId", userId);
        apply.put("phone", phone);
        apply.put("name", request.param("name").trim());
        apply.put("addTime", System.currentTimeMillis());
        store.list("topicApplies").add(apply);
        return Handler.ok("报名成功", null);
    }

    /** userId, actiId: the sign-ups, for the topic's author only, as UserInfo reads them. */
    private JSONObject seeApplyList(Request request) {
        JSONObject topic = store.find("topics", "activityId", request.param("actiId"));
        if (topic == null) {
            return Handler.fail("活动不存在或已删除");
        }
        if (!topic.getString("userId").equals(request.param("userId"))) {
            return Handler.fail("只有发起人可以查看报名列表");
        }
        JSONArray data = new JSONArray();
        for (JSONObject apply : store.findAll("topicApplies", "activityId", topic.getString("activityId"))) {
            JSONObject user = store.find("users", "userId", apply.getString("userId"));
            JSONObject info = new JSONObject(true);
            info.put("userId", apply.getString("userId"));
            info.put("nick", user == null ? "" : user.getString("nick"));
            info.put("head", user == null ? "" : user.getString("head"));
            info.put("phone", apply.getString("phone"));
            info.put("introduction", apply.getString("name"));
            info.put("addTime", apply.getLongValue("addTime"));
            data.add(info);
        }
        return Handler.ok("获取成功", data);
    }

    /** The page (from 1) of a collection, newest first by its date. */
    private List<JSONObject> page(String collection, String pageNo) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNo));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<JSONObject> all = new ArrayList<>();
        for (Object item : store.list(collection)) {
            all.add((JSONObject) item);
        }
        all.sort(Comparator.comparingLong((JSONObject item) -> item.getLongValue("date")).reversed());
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** {info, commList}: the comments oldest first as CommentInfo reads them, a reply naming whom it answers. */
    private JSONObject details(JSONObject info, String replies, String key, String id) {
        JSONArray comments = new JSONArray();
        for (JSONObject reply : store.findAll(replies, key, id)) {
            JSONObject user = store.find("users", "userId", reply.getString("userId"));
            JSONObject to = store.find("users", "userId", reply.getString("replyUserId"));
            JSONObject comment = new JSONObject(true);
            comment.put("judgeId", reply.getString("replyId"));
            comment.put("userId", reply.getString("userId"));
            comment.put("nick", user == null ? "" : user.getString("nick"));
            comment.put("head", user == null ? "" : user.getString("head"));
            comment.put("content", to == null ? reply.getString("content") : "回复" + to.getString("nick") + "：" + reply.getString("content"));
            comment.put("addTime", reply.getLongValue("addTime"));
            comments.add(comment);
        }
        JSONObject data = new JSONObject(true);
        data.put("info", info);
        data.put("commList", comments);
        return Handler.ok("获取成功", data);
    }

    /** A status as StatusInfo reads it, seen by the user. */
    private JSONObject statusInfo(JSONObject status, String userId) {
        JSONArray imgs = new JSONArray();
        for (Object url : status.getJSONArray("imgs")) {
            JSONObject img = new JSONObject();
            img.put("url", url);
            imgs.add(img);
        }
        JSONObject info = author(status);
        info.put("statusId", status.getString("statusId"));
        info.put("content", status.getString("content"));
        info.put("date", status.getLongValue("date"));
        info.put("imgs", imgs);
        info.put("likeNum", status.getJSONArray("likes").size());
        info.put("replyNum", store.findAll("statusReplies", "statusId", status.getString("statusId")).size());
        info.put("isLike", status.getJSONArray("likes").contains(userId) ? 1 : 0);
        info.put("isSelf", status.getString("userId").equals(userId) ? 1 : 0);
        return info;
    }

    /** A topic as ActivityInfo reads it, seen by the user; status "0" once it has ended. */
    private JSONObject topicInfo(JSONObject topic, String userId) {
        JSONObject info = author(topic);
        info.put("activityId", topic.getString("activityId"));
        info.put("title", topic.getString("title"));
        info.put("content", topic.getString("content"));
        info.put("img", topic.getString("img"));
        info.put("date", topic.getLongValue("date"));
        info.put("startTime", topic.getLongValue("startTime"));
        info.put("endTime", topic.getLongValue("endTime"));
        info.put("applyNum", store.findAll("topicApplies", "activityId", topic.getString("activityId")).size());
        info.put("isEnter", applied(topic, userId) ? 1 : 0);
        info.put("isSelf", topic.getString("userId").equals(userId) ? 1 : 0);
        info.put("status", topic.getLongValue("endTime") < System.currentTimeMillis() ? "0" : "1");
        return info;
    }

    private boolean applied(JSONObject topic, String userId) {
        for (JSONObject apply : store.findAll("topicApplies", "activityId", topic.getString("activityId"))) {
            if (apply.getString("userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** userId, nick and head of the item's author. */
    private JSONObject author(JSONObject item) {
        JSONObject user = store.find("users", "userId", item.getString("userId"));
        JSONObject info = new JSONObject(true);
        info.put("userId", item.getString("userId"));
        info.put("nick", user == null ? "" : user.getString("nick"));
        info.put("head", user == null ? "" : user.getString("head"));
        return info;
    }
}
