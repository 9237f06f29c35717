// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Home: the dashboard, sign-in, messages, notices, letters, convenience, property services, repairs,
 * bills, express, visitor passes, communities, activities, bookings and the points mall.
 * <p>
 * Own collections (seed-home.json): homeAds (place "home", "convenience" or "integral"), signIns
 * (userId, day), bulletins (by communityId), letters, propertyItems, repairTypes, repairs, bills,
 * expressCompanies, expressRequests, visitorPasses, activities and activityApplies, errorLogs.
 * Of other areas: services (type 1 the life butler's, 2 convenience with subClass) and businesses
 * (merchant, sortIds, lon, lat), choices, serviceOrders (a booking is one without goods),
 * scoreGoods (the points mall), texts ("integralRule"), integralRecords (sign-in adds one).
 * sysmsgs: type 1 a notice, 2 a friend request, 3 a group invitation, 4 a request to join a group;
 * status 1 waiting, 2 agreed, 3 refused; answers write friends, friendGroups and groupMembers.
 */
public class HomeApi implements Api {

    private static final int PAGE = 15;
    private static final int SIGN_IN_POINTS = 10;
    private static final String PHONE = "1[3-9]\\d{9}";

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-home.json");
        routes.put("app/HomeInfo", this::homeInfo);
        routes.put("app/signIn", this::signIn);
        routes.put("app/systemMsgList", this::systemMsgList);
        routes.put("app/delMsg", this::delMsg);
        routes.put("im/addFriends", this::addFriends);
        routes.put("im/handingInviteMsg", this::handingInviteMsg);
        routes.put("im/agreedAddGroupApply", this::agreedAddGroupApply);
        routes.put("app/Bulletin", this::bulletin);
        routes.put("app/PersonalEmail", this::personalEmail);
        routes.put("app/HomeConvenience", this::homeConvenience);
        routes.put("app/PublicServiceList", this::publicServiceList);
        routes.put("app/HouseKeeper", this::houseKeeper);
        routes.put("app/RropertyKeeper", this::propertyKeeper);
        routes.put("app/CallRroperty", this::callProperty);
        routes.put("app/servicingType", this::servicingType);
        routes.put("app/RropertyRepair", this::propertyRepair);
        routes.put("app/BillList", this::billList);
        routes.put("app/balanceBill", this::balanceBill);
        routes.put("app/expressCompany", this::expressCompany);
        routes.put("app/javaMail", this::javaMail);
        routes.put("app/VistorPass", this::vistorPass);
        routes.put("app/VistorPassList", this::vistorPassList);
        routes.put("app/delVistorPass", this::delVistorPass);
        routes.put("app/Vistor", this::vistor);
        routes.put("app/locationComm", this::locationComm);
        routes.put("app/SearchCommunity", this::searchCommunity);
        routes.put("app/choiceCommunity", this::choiceCommunity);
        routes.put("app/ActivityList", this::activityList);
        routes.put("app/Activity", this::myActivities);
        routes.put("app/ActivityEnterName", this::activityEnterName);
        routes.put("app/CheckIn", this::checkIn);
        routes.put("app/ExIntegral", this::exIntegral);
        routes.put("app/IntegralRule", this::integralRule);
        routes.put("zone/uploadErrorLog", this::uploadErrorLog);
    }

    // ---- dashboard, sign-in, messages ----

    /** userId. */
    private JSONObject homeInfo(Request request) {
        JSONObject user = user(request);
        JSONObject community = store.find("communities", "commId", user.getString("communityId"));
        int offers = 0;
        for (JSONObject activity : store.findAll("activities", "communityId", user.getString("communityId"))) {
            offers += ongoing(activity) ? 1 : 0;
        }
        JSONObject data = new JSONObject(true);
        data.put("community", community == null ? "" : community.getString("commName"));
        data.put("owner", community == null ? 0 : user.getIntValue("owner"));
        data.put("signIn", signedToday(user) ? 1 : 0);
        data.put("activity", offers);
        data.put("ad", store.findAll("homeAds", "place", "home"));
        data.put("choice", store.list("choices"));
        data.put("integral", user.getIntValue("integral"));
        data.put("choiceCommunityId", community == null ? "0" : community.getString("commId"));
        return Handler.ok("获取成功", data);
    }

    /** userId: once a day, adding points. */
    private JSONObject signIn(Request request) {
        JSONObject user = user(request);
        if (signedToday(user)) {
            return Handler.fail("今天已经签到过了，明天再来吧");
        }
        store.list("signIns").add(item("userId", user.getString("userId"), "day", LocalDate.now().toString()));
        user.put("integral", user.getIntValue("integral") + SIGN_IN_POINTS);
        store.list("integralRecords").add(item("userId", user.getString("userId"), "type", "每日签到",
                "integral", "+" + SIGN_IN_POINTS, "time", System.currentTimeMillis()));
        return Handler.ok("签到成功，积分+" + SIGN_IN_POINTS, null);
    }

    /** userId, pageNo: the newest first, 15 a page, split into notices (default) and requests (apply). */
    private JSONObject systemMsgList(Request request) {
        JSONObject user = user(request);
        List<JSONObject> messages = store.findAll("sysmsgs", "userId", user.getString("userId"));
        messages.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("time")).reversed());
        JSONArray notices = new JSONArray();
        JSONArray applies = new JSONArray();
        for (JSONObject message : page(messages, request.param("pageNo"))) {
            (message.getIntValue("type") == 1 ? notices : applies).add(message);
        }
        return Handler.ok("获取成功", item("default", notices, "apply", applies));
    }

    /** msgId, userId, msgType. */
    private JSONObject delMsg(Request request) {
        JSONObject message = message(request.param("msgId"), request.param("userId"));
        store.list("sysmsgs").remove(message);
        return Handler.ok("删除成功", null);
    }

    /** userId (the one asked), friendId (who asked), groupId, msgId, type (1 agree, 2 refuse). */
    private JSONObject addFriends(Request request) {
        JSONObject message = answer(request, 2);
        String userId = request.param("userId");
        String friendId = message.getString("senderId");
        boolean agree = "1".equals(request.param("type"));
        if (agree && !friends(userId, friendId)) {
            JSONObject chosen = store.find("friendGroups", "id", request.param("groupId"));
            String groupId = chosen != null && userId.equals(chosen.getString("userId"))
                    ? chosen.getString("id") : defaultGroup(userId);
            store.list("friends").add(item("userId", userId, "friendId", friendId, "groupId", groupId));
            store.list("friends").add(item("userId", friendId, "friendId", userId, "groupId", defaultGroup(friendId)));
        }
        close(message, agree, agree ? "好友申请已通过" : "好友申请被拒绝",
                nick(userId) + (agree ? "同意了你的好友申请，你们已经是好友了" : "拒绝了你的好友申请"));
        return Handler.ok(agree ? "已同意，你们已经是好友了" : "已拒绝该申请", null);
    }

    /** userId (the one invited), friendId (who invited), groupId, msgId, type. */
    private JSONObject handingInviteMsg(Request request) {
        JSONObject message = answer(request, 3);
        boolean agree = "1".equals(request.param("type"));
        JSONObject group = group(message.getString("groupId"), agree);
        if (agree) {
            join(group, request.param("userId"));
        }
        String groupName = group == null ? "" : group.getString("groupName");
        close(message, agree, agree ? "入群邀请已接受" : "入群邀请被拒绝",
                nick(request.param("userId")) + (agree ? "接受了你的邀请，加入了群" : "拒绝了你的邀请，没有加入群") + groupName);
        return Handler.ok(agree ? "已加入该群" : "已拒绝该邀请", null);
    }

    /** userId (the group's owner), friendId (who asked to join), groupId, msgId, type. */
    private JSONObject agreedAddGroupApply(Request request) {
        JSONObject message = answer(request, 4);
        boolean agree = "1".equals(request.param("type"));
        JSONObject group = group(message.getString("groupId"), agree);
        if (group != null && !request.param("userId").equals(group.getString("ownerId"))) {
            throw new Refusal("只有群主可以处理入群申请");
        }
        if (agree) {
            join(group, message.getString("senderId"));
        }
        String groupName = group == null ? "" : group.getString("groupName");
        close(message, agree, agree ? "入群申请已通过" : "入群申请被拒绝",
                (agree ? "群主同意了你的申请，你已加入群" : "群主拒绝了你加入群") + groupName + "的申请");
        return Handler.ok(agree ? "已同意该申请" : "已拒绝该申请", null);
    }

    // ---- notices, letters ----

    /** userId: the notices of the user's community, newest first, as MsgInfo. */
    private JSONObject bulletin(Request request) {
        List<JSONObject> list = store.findAll("bulletins", "communityId", user(request).getString("communityId"));
        list.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue("time")).reversed());
        return Handler.ok("获取成功", list);
    }

    /** userId: letters from the management office, newest first. */
    private JSONObject personalEmail(Request request) {
        List<JSONObject> list = store.findAll("letters", "userId", user(request).getString("userId"));
        list.sort(Comparator.comparingLong((JSONObject l) -> l.getLongValue("time")).reversed());
        return Handler.ok("获取成功", list);
    }

    // ---- convenience, life butler ----

    /** userId: ad and the convenience categories (shop) with their subClass. */
    private JSONObject homeConvenience(Request request) {
        user(request);
        return Handler.ok("获取成功", item("ad", store.findAll("homeAds", "place", "convenience"),
                "shop", store.findAll("services", "type", 2)));
    }

    /** userId: the life butler's categories. */
    private JSONObject houseKeeper(Request request) {
        user(request);
        return Handler.ok("获取成功", store.findAll("services", "type", 1));
    }

    /** sortId, userId: the businesses of a public service, nearest first, with distance in km. */
    private JSONObject publicServiceList(Request request) {
        JSONObject community = store.find("communities", "commId", user(request).getString("communityId"));
        List<JSONObject> list = new ArrayList<>();
        for (Object item : store.list("businesses")) {
            JSONObject business = (JSONObject) item;
            if (business.getJSONArray("sortIds").contains(request.param("sortId"))) {
                list.add(item("businessId", business.getString("businessId"), "name", business.getString("merchant"),
                        "address", business.getString("address"), "tell", business.getString("tell"),
                        "distance", community == null ? "" : km(community.getDoubleValue("lat"), community.getDoubleValue("lon"),
                                business.getDoubleValue("lat"), business.getDoubleValue("lon")).toPlainString()));
            }
        }
        list.sort(Comparator.comparingDouble((JSONObject b) -> b.getDoubleValue("distance")));
        return Handler.ok("获取成功", list);
    }

    // ---- property services ----

    /** userId: the butler's grid (payment, contact, notices, express, letters, visitor pass). */
    private JSONObject propertyKeeper(Request request) {
        user(request);
        return Handler.ok("获取成功", store.list("propertyItems"));
    }

    /** userId: the management office of the user's community. */
    private JSONObject callProperty(Request request) {
        JSONObject community = store.find("communities", "commId", user(request).getString("communityId"));
        if (community == null) {
            throw new Refusal("请先选择小区");
        }
        return Handler.ok("获取成功", new JSONArray(Collections.<Object>singletonList(community.getJSONObject("property"))));
    }

    private JSONObject servicingType(Request request) {
        return Handler.ok("获取成功", store.list("repairTypes"));
    }

    /** userId, type (0 public area, 1 indoor), code, communityId, time, phone, description, imgs (files). */
    private JSONObject propertyRepair(Request request) {
        JSONObject user = user(request);
        JSONObject type = store.find("repairTypes", "code", request.param("code"));
        if (type == null) {
            throw new Refusal("请选择报修类型");
        }
        long time = future(request.param("time"), "上门时间不能早于现在");
        phone(request.param("phone"));
        if (request.param("description").trim().isEmpty()) {
            throw new Refusal("请填写问题描述");
        }
        store.list("repairs").add(item("repairId", store.nextId("repairs", "repairId"), "userId", user.getString("userId"),
                "communityId", user.getString("communityId"), "place", "0".equals(request.param("type")) ? "公共区域" : "室内",
                "code", type.getString("code"), "name", type.getString("name"), "time", time,
                "phone", request.param("phone"), "description", request.param("description"),
                "imgs", request.files("imgs"), "status", 0, "addTime", System.currentTimeMillis()));
        return Handler.ok("报修成功，物业将按时上门维修", null);
    }

    /** userId, pageNo: the user's bills, newest first. */
    private JSONObject billList(Request request) {
        List<JSONObject> bills = store.findAll("bills", "userId", user(request).getString("userId"));
        bills.sort(Comparator.comparingLong((JSONObject b) -> b.getLongValue("date")).reversed());
        return Handler.ok("获取成功", page(bills, request.param("pageNo")));
    }

    /** userId, billId: pays the bill (and its penalty) from the balance. */
    private JSONObject balanceBill(Request request) {
        JSONObject user = user(request);
        JSONObject bill = store.find("bills", "billId", request.param("billId"));
        if (bill == null || !user.getString("userId").equals(bill.getString("userId"))) {
            throw new Refusal("账单不存在");
        }
        if (bill.getIntValue("status") != 0) {
            throw new Refusal("该账单已缴费");
        }
        BigDecimal total = bill.getBigDecimal("sum").add(bill.getBigDecimal("penalty"));
        if (user.getBigDecimal("sum").compareTo(total) < 0) {
            throw new Refusal("余额不足，请先充值");
        }
        user.put("sum", user.getBigDecimal("sum").subtract(total));
        bill.put("status", 1);
        bill.put("payTime", System.currentTimeMillis());
        return Handler.ok("余额支付成功", null);
    }

    private JSONObject expressCompany(Request request) {
        return Handler.ok("获取成功", store.list("expressCompanies"));
    }

    /** userId, expressId, name, phone, address (the house number), sendTime: a pickup request. */
    private JSONObject javaMail(Request request) {
        JSONObject user = user(request);
        JSONObject company = store.find("expressCompanies", "id", request.param("expressId"));
        if (company == null) {
            throw new Refusal("请选择快递公司");
        }
        if (request.param("name").isEmpty() || request.param("address").isEmpty()) {
            throw new Refusal("请填写联系人和户号");
        }
        phone(request.param("phone"));
        long time = future(request.param("sendTime"), "上门时间不能早于现在");
        store.list("expressRequests").add(item("requestId", store.nextId("expressRequests", "requestId"),
                "userId", user.getString("userId"), "expressId", company.getString("id"), "company", company.getString("name"),
                "name", request.param("name"), "phone", request.param("phone"), "address", request.param("address"),
                "sendTime", time, "addTime", System.currentTimeMillis()));
        return Handler.ok("提交成功，" + company.getString("name") + "将按时上门取件", null);
    }

    // ---- visitor passes ----

    /** userId, community, number, inviter, phone, several (times), date (valid until). */
    private JSONObject vistorPass(Request request) throws Exception {
        JSONObject user = user(request);
        if (request.param("community").isEmpty() || request.param("number").isEmpty() || request.param("inviter").isEmpty()) {
            throw new Refusal("请填写小区、户号和邀请人");
        }
        phone(request.param("phone"));
        int several;
        try {
            several = Integer.parseInt(request.param("several"));
        } catch (NumberFormatException e) {
            several = 0;
        }
        if (several < 1) {
            throw new Refusal("使用次数至少为1次");
        }
        long date = future(request.param("date"), "有效时间不能早于现在");
        String passId = store.nextId("visitorPasses", "passId");
        JSONObject pass = item("passId", passId, "userId", user.getString("userId"), "community", request.param("community"),
                "number", request.param("number"), "inviter", request.param("inviter"), "phone", request.param("phone"),
                "several", several, "date", date, "codeUrl", request.save("pass" + passId + ".png", qrCode("pass:" + passId)),
                "addTime", System.currentTimeMillis());
        store.list("visitorPasses").add(pass);
        return Handler.ok("通行证已生成", pass);
    }

    /** userId: the passes the user made, newest first. */
    private JSONObject vistorPassList(Request request) {
        List<JSONObject> passes = store.findAll("visitorPasses", "userId", user(request).getString("userId"));
        passes.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("addTime")).reversed());
        return Handler.ok("获取成功", passes);
    }

    /** passId. */
    private JSONObject delVistorPass(Request request) {
        JSONObject pass = store.find("visitorPasses", "passId", request.param("passId"));
        if (pass == null) {
            throw new Refusal("通行证不存在");
        }
        store.list("visitorPasses").remove(pass);
        return Handler.ok("删除成功", null);
    }

    /** id: the pass a visitor's link shows, with whether it still lets them in. */
    private JSONObject vistor(Request request) {
        JSONObject pass = store.find("visitorPasses", "passId", request.param("id"));
        if (pass == null) {
            throw new Refusal("通行证不存在或已删除");
        }
        JSONObject data = (JSONObject) pass.clone();
        data.put("valid", pass.getLongValue("date") > System.currentTimeMillis() && pass.getIntValue("several") > 0 ? 1 : 0);
        return Handler.ok(data.getIntValue("valid") == 1 ? "通行证有效" : "通行证已失效", data);
    }

    // ---- communities ----

    /** lon, lat: communities within 20 km, nearest first. */
    private JSONObject locationComm(Request request) {
        double lat = number(request.param("lat"));
        double lon = number(request.param("lon"));
        List<JSONObject> near = new ArrayList<>();
        for (Object item : store.list("communities")) {
            JSONObject community = (JSONObject) item;
            if (km(lat, lon, community.getDoubleValue("lat"), community.getDoubleValue("lon")).doubleValue() <= 20) {
                near.add(community);
            }
        }
        return Handler.ok("获取成功", nearest(near, lat, lon));
    }

    /** keyWord, cityCode (a city's name, may be empty), lon, lat. */
    private JSONObject searchCommunity(Request request) {
        String keyword = request.param("keyWord").trim();
        if (keyword.isEmpty()) {
            throw new Refusal("请输入关键字");
        }
        String city = request.param("cityCode");
        List<JSONObject> found = new ArrayList<>();
        for (Object item : store.list("communities")) {
            JSONObject community = (JSONObject) item;
            JSONObject itsCity = store.find("cities", "cityId", community.getString("cityId"));
            boolean inCity = city.isEmpty() || itsCity != null && city.contains(itsCity.getString("cityName"));
            if (inCity && (community.getString("commName").contains(keyword) || community.getString("address").contains(keyword))) {
                found.add(community);
            }
        }
        return Handler.ok("获取成功", nearest(found, number(request.param("lat")), number(request.param("lon"))));
    }

    /** userId, communityId: the user's community; a certified owner of another loses that. */
    private JSONObject choiceCommunity(Request request) {
        JSONObject user = user(request);
        JSONObject community = store.find("communities", "commId", request.param("communityId"));
        if (community == null) {
            throw new Refusal("小区不存在");
        }
        if (!community.getString("commId").equals(user.getString("communityId"))) {
            user.put("communityId", community.getString("commId"));
            user.put("owner", 0);
        }
        return Handler.ok("已选择" + community.getString("commName"), AccountApi.userInfo(store, user));
    }

    // ---- activities ----

    /** userId: the activities of the user's community, newest first. */
    private JSONObject activityList(Request request) {
        JSONObject user = user(request);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject activity : store.findAll("activities", "communityId", user.getString("communityId"))) {
            list.add(activity(activity, user));
        }
        list.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("date")).reversed());
        return Handler.ok("获取成功", list);
    }

    /** userId, type (1: signed up for): the activities the user signed up for. */
    private JSONObject myActivities(Request request) {
        JSONObject user = user(request);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject apply : store.findAll("activityApplies", "userId", user.getString("userId"))) {
            JSONObject activity = store.find("activities", "activityId", apply.getString("activityId"));
            if (activity != null) {
                list.add(activity(activity, user));
            }
        }
        return Handler.ok("获取成功", list);
    }

    /** userId, activityId, phone, name (a word about oneself). */
    private JSONObject activityEnterName(Request request) {
        JSONObject user = user(request);
        JSONObject activity = store.find("activities", "activityId", request.param("activityId"));
        if (activity == null) {
            throw new Refusal("活动不存在");
        }
        if (!ongoing(activity)) {
            throw new Refusal("活动已结束");
        }
        if (entered(activity, user)) {
            throw new Refusal("您已报名该活动");
        }
        phone(request.param("phone"));
        store.list("activityApplies").add(item("activityId", activity.getString("activityId"), "userId", user.getString("userId"),
                "phone", request.param("phone"), "name", request.param("name"), "time", System.currentTimeMillis()));
        return Handler.ok("报名成功", null);
    }

    // ---- bookings, points mall, the rest ----

    /** businessId, userId, name, time, phone, code (of type "1", asked through app/getSerCode): a booking. */
    private JSONObject checkIn(Request request) {
        JSONObject user = user(request);
        JSONObject business = store.find("businesses", "businessId", request.param("businessId"));
        if (business == null) {
            throw new Refusal("商家不存在");
        }
        if (request.param("name").isEmpty()) {
            throw new Refusal("请输入联系人姓名");
        }
        long time = future(request.param("time"), "预约时间不能早于现在");
        phone(request.param("phone"));
        if (!store.useCode(request.param("phone"), "1", request.param("code"))) {
            throw new Refusal("验证码有误");
        }
        store.list("serviceOrders").add(item("orderId", store.nextId("serviceOrders", "orderId"), "userId", user.getString("userId"),
                "businessId", business.getString("businessId"), "productId", "", "shopName", business.getString("merchant"),
                "goodsName", "", "price", "", "name", request.param("name"), "phone", request.param("phone"), "memo", "",
                "addTime", System.currentTimeMillis(), "bookTime", time));
        return Handler.ok("预约成功，商家会尽快与您联系", null);
    }

    /** userId, pageNo: the user's points, the mall's ads and what points buy (exList). */
    private JSONObject exIntegral(Request request) {
        JSONObject user = user(request);
        return Handler.ok("获取成功", item("integral", user.getString("integral"),
                "ad", store.findAll("homeAds", "place", "integral"), "exList", page(store.list("scoreGoods"), request.param("pageNo"))));
    }

    private JSONObject integralRule(Request request) {
        JSONObject rule = store.find("texts", "name", "integralRule");
        return Handler.ok("获取成功", item("content", rule == null ? "" : rule.getString("content")));
    }

    /** userId, log (files): the crash logs a phone sends after a crash. */
    private JSONObject uploadErrorLog(Request request) {
        store.list("errorLogs").add(item("userId", request.param("userId"), "files", request.files(),
                "addTime", System.currentTimeMillis()));
        return Handler.ok("上传成功", null);
    }

    // ---- helpers ----

    /** A QR code of the text, as PNG bytes. */
    private static byte[] qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JSONObject user(Request request) {
        JSONObject user = store.find("users", "userId", request.param("userId"));
        if (user == null) {
            throw new Refusal("用户不存在，请重新登录");
        }
        return user;
    }

    private static JSONObject item(Object... pairs) {
        JSONObject item = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            item.put((String) pairs[i], pairs[i + 1]);
        }
        return item;
    }

    private static <T> List<T> page(List<T> list, String pageNo) {
        int page = Math.max(1, (int) number(pageNo.isEmpty() ? "1" : pageNo));
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void phone(String phone) {
        if (!phone.matches(PHONE)) {
            throw new Refusal("请输入正确的电话号码");
        }
    }

    /** A time in ms not before now; the pickers offer the minute the screen opened, so ten minutes back count. */
    private static long future(String time, String refusal) {
        long ms = (long) number(time);
        if (ms < System.currentTimeMillis() - 600000) {
            throw new Refusal(refusal);
        }
        return ms;
    }

    /** Great-circle distance in km, two decimals. */
    private static BigDecimal km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return BigDecimal.valueOf(12742 * Math.asin(Math.sqrt(a))).setScale(2, RoundingMode.HALF_UP);
    }

    private List<JSONObject> nearest(List<JSONObject> communities, double lat, double lon) {
        if (lat != 0 || lon != 0) {
            communities.sort(Comparator.comparingDouble((JSONObject c) ->
                    km(lat, lon, c.getDoubleValue("lat"), c.getDoubleValue("lon")).doubleValue()));
        }
        return communities;
    }

    private boolean signedToday(JSONObject user) {
        for (JSONObject sign : store.findAll("signIns", "userId", user.getString("userId"))) {
            if (LocalDate.now().toString().equals(sign.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean ongoing(JSONObject activity) {
        return activity.getLongValue("endTime") > System.currentTimeMillis();
    }

    private boolean entered(JSONObject activity, JSONObject user) {
        for (JSONObject apply : store.findAll("activityApplies", "activityId", activity.getString("activityId"))) {
            if (user.getString("userId").equals(apply.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** An activity as ActivityInfo reads it: status "1" open, "0" ended; applyNum, isEnter. */
    private JSONObject activity(JSONObject activity, JSONObject user) {
        JSONObject row = (JSONObject) activity.clone();
        row.put("status", ongoing(activity) ? "1" : "0");
        row.put("applyNum", store.findAll("activityApplies", "activityId", activity.getString("activityId")).size());
        row.put("isEnter", entered(activity, user) ? 1 : 0);
        return row;
    }

    /** The user's message of this id. */
    private JSONObject message(String msgId, String userId) {
        JSONObject message = store.find("sysmsgs", "msgId", msgId);
        if (message == null || !message.getString("userId").equals(userId)) {
            throw new Refusal("消息不存在");
        }
        return message;
    }

    /** The waiting request of this type that the answer is for. */
    private JSONObject answer(Request request, int type) {
        JSONObject message = message(request.param("msgId"), request.param("userId"));
        if (message.getIntValue("type") != type) {
            throw new Refusal("消息类型不符");
        }
        if (message.getIntValue("status") != 1) {
            throw new Refusal("该申请已处理");
        }
        return message;
    }

    /** Marks the request agreed (2) or refused (3) and tells its sender in a notice (type 1). */
    private void close(JSONObject message, boolean agree, String title, String content) {
        message.put("status", agree ? 2 : 3);
        store.list("sysmsgs").add(item("msgId", store.nextId("sysmsgs", "msgId"), "userId", message.getString("senderId"), "senderId", "0",
                "groupId", "", "type", 1, "title", title, "content", content, "time", System.currentTimeMillis(), "status", 2));
    }

    private String nick(String userId) {
        JSONObject user = store.find("users", "userId", userId);
        return user == null ? "" : user.getString("nick");
    }

    private boolean friends(String userId, String friendId) {
        for (JSONObject friend : store.findAll("friends", "userId", userId)) {
            if (friendId.equals(friend.getString("friendId"))) {
                return true;
            }
        }
        return false;
    }

    /** The id of the user's default friend group 我的好友, made when missing. */
    private String defaultGroup(String userId) {
        for (JSONObject group : store.findAll("friendGroups", "userId", userId)) {
            if ("我的好友".equals(group.getString("name"))) {
                return group.getString("id");
            }
        }
        String id = store.nextId("friendGroups", "id");
        store.list("friendGroups").add(item("id", id, "userId", userId, "name", "我的好友"));
        return id;
    }

    /** The group, which must still be valid when someone is to join it. */
    private JSONObject group(String groupId, boolean joining) {
        JSONObject group = store.find("groups", "groupId", groupId);
        if (joining && (group == null || group.getIntValue("valid") != 1)) {
            throw new Refusal("该群已解散");
        }
        return group;
    }

    private void join(JSONObject group, String userId) {
        for (JSONObject member : store.findAll("groupMembers", "groupId", group.getString("groupId"))) {
            if (userId.equals(member.getString("userId"))) {
                return;
            }
        }
        store.list("groupMembers").add(item("groupId", group.getString("groupId"), "userId", userId));
    }
}
