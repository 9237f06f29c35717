// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Businesses: lists, store pages, comments, service bookings and orders, the curated list and
 * merchant applications.
 * <p>
 * services: sortId, type (1 life butler, 2 convenience), name, icon, subClass [{sortId, name, icon}].
 * businesses: businessId, merchant, sortIds (the services' sortIds it serves), icon, img, address,
 * phone, tell, introduction, lon, lat, sales. goods: productId, businessId, name, price, icon,
 * introduction. businessComments: judgeId, businessId, userId, content, star, addTime.
 * serviceOrders: orderId, userId, businessId, productId, shopName, goodsName, price (text, "" for a
 * booking without a service item), name, phone, memo, addTime, bookTime. choices: adId, type (1 a
 * store: shopId), title, content, img, bg, color, productIds (ids of the shop's "products").
 * businessApplies: applyId, userId, name, phone, address, description, status (0 waiting), addTime.
 */
public class BusinessApi implements Api {

    private static final int PAGE_SIZE = 10;
    private static final String MOBILE = "1[3-9]\\d{9}";

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-business.json");
        routes.put("app/serviceOrder", this::serviceOrder);
        routes.put("app/serviceOrderDetail", this::serviceOrderDetail);
        routes.put("app/BusinessList", this::businessList);
        routes.put("app/BusinessDetail", this::businessDetail);
        routes.put("app/queryGoodsList", this::queryGoodsList);
        routes.put("app/createServiceOrder", this::createServiceOrder);
        routes.put("app/SearchBusiness", this::searchBusiness);
        routes.put("app/BusinessCommentList", this::businessCommentList);
        routes.put("app/ApplyBusiness", this::applyBusiness);
    }

    /**
     * A business as BusinessInfo reads it, its star the mean of its comments and its distance (km,
     * one decimal; "" when unknown) from the community of the user with this id.
     */
    public static JSONObject businessInfo(Store store, JSONObject business, String userId) {
        double stars = 0;
        List<JSONObject> comments = store.findAll("businessComments", "businessId", business.getString("businessId"));
        for (JSONObject comment : comments) {
            stars += comment.getDoubleValue("star");
        }
        Double km = distance(store, business, userId);
        JSONObject info = new JSONObject(true);
        info.put("businessId", business.getString("businessId"));
        info.put("name", business.getString("merchant"));
        info.put("merchant", business.getString("merchant"));
        info.put("icon", business.getString("icon"));
        info.put("img", business.getString("img"));
        info.put("address", business.getString("address"));
        info.put("phone", business.getString("phone"));
        info.put("tell", business.getString("tell"));
        info.put("introduction", business.getString("introduction"));
        info.put("star", comments.isEmpty() ? 0 : BigDecimal.valueOf(stars / comments.size()).setScale(1, RoundingMode.HALF_UP));
        info.put("distance", km == null ? "" : String.format(Locale.ROOT, "%.1f", km));
        return info;
    }

    /** Kilometres from the user's community to the business, null when either place is unknown. */
    private static Double distance(Store store, JSONObject business, String userId) {
        JSONObject user = store.find("users", "userId", userId);
        JSONObject community = user == null ? null : store.find("communities", "commId", user.getString("communityId"));
        if (community == null || business.get("lat") == null) {
            return null;
        }
        double lat1 = Math.toRadians(community.getDoubleValue("lat"));
        double lat2 = Math.toRadians(business.getDoubleValue("lat"));
        double dLon = Math.toRadians(business.getDoubleValue("lon") - community.getDoubleValue("lon"));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The lowest price of the business's goods; none sorts last. */
    private double lowestPrice(JSONObject business) {
        double lowest = Double.MAX_VALUE;
        for (JSONObject goods : store.findAll("goods", "businessId", business.getString("businessId"))) {
            lowest = Math.min(lowest, goods.getDoubleValue("price"));
        }
        return lowest;
    }

    /** Items of the page (pageNo from 1; a missing or bad number is the first page). */
    private static <T> List<T> page(List<T> all, String pageNo) {
        int page = pageNo.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageNo)) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private JSONArray infos(List<JSONObject> businesses, String userId) {
        JSONArray infos = new JSONArray();
        for (JSONObject business : businesses) {
            infos.add(businessInfo(store, business, userId));
        }
        return infos;
    }

    /** The service order as ServiceOrderInfo reads it. */
    private static JSONObject orderInfo(JSONObject order) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[] {"orderId", "shopName", "goodsName", "price", "phone", "memo", "addTime", "bookTime"}) {
            info.put(key, order.get(key));
        }
        return info;
    }

    /** userId: the user's service orders, newest first. */
    private JSONObject serviceOrder(Request request) {
        List<JSONObject> orders = store.findAll("serviceOrders", "userId", request.param("userId"));
        orders.sort(Comparator.comparingLong((JSONObject order) -> order.getLongValue("addTime")).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject order : orders) {
            data.add(orderInfo(order));
        }
        return Handler.ok("获取成功", data);
    }

    /** orderId. */
    private JSONObject serviceOrderDetail(Request request) {
        JSONObject order = store.find("serviceOrders", "orderId", request.param("orderId"));
        return order == null ? Handler.fail("订单不存在") : Handler.ok("获取成功", orderInfo(order));
    }

    /** userId, sortId, pageNo, sequence: 1 lowest price first, 2 best selling first, 3 nearest first. */
    private JSONObject businessList(Request request) {
        String userId = request.param("userId");
        List<JSONObject> found = new ArrayList<>();
        for (Object item : store.list("businesses")) {
            JSONObject business = (JSONObject) item;
            if (business.getJSONArray("sortIds").contains(request.param("sortId"))) {
                found.add(business);
            }
        }
        switch (request.param("sequence")) {
            case "1":
                found.sort(Comparator.comparingDouble(this::lowestPrice));
                break;
            case "3":
                found.sort(Comparator.comparingDouble((JSONObject business) -> {
                    Double km = distance(store, business, userId);
                    return km == null ? Double.MAX_VALUE : km;
                }));
                break;
            default:
                found.sort(Comparator.comparingInt((JSONObject business) -> business.getIntValue("sales")).reversed());
        }
        return Handler.ok("获取成功", infos(page(found, request.param("pageNo")), userId));
    }

    /** businessId, userId. */
    private JSONObject businessDetail(Request request) {
        JSONObject business = store.find("businesses", "businessId", request.param("businessId"));
        return business == null ? Handler.fail("商家不存在") : Handler.ok("获取成功", businessInfo(store, business, request.param("userId")));
    }

    /** businessId: the business's goods as ProductInfo reads them. */
    private JSONObject queryGoodsList(Request request) {
        return Handler.ok("获取成功", store.findAll("goods", "businessId", request.param("businessId")));
    }

    /** userId, businessId, productId ("" for the store itself), name, phone, content, bookTime (ms). */
    private JSONObject createServiceOrder(Request request) {
        JSONObject user = store.find("users", "userId", request.param("userId"));
        JSONObject business = store.find("businesses", "businessId", request.param("businessId"));
        String productId = request.param("productId");
        JSONObject goods = productId.isEmpty() ? null : store.find("goods", "productId", productId);
        String bookTime = request.param("bookTime");
        if (user == null) {
            return Handler.fail("请先登录");
        }
        if (business == null) {
            return Handler.fail("商家不存在");
        }
        if (!productId.isEmpty() && (goods == null || !goods.getString("businessId").equals(business.getString("businessId")))) {
            return Handler.fail("该服务不存在");
        }
        if (request.param("name").trim().isEmpty()) {
            return Handler.fail("请输入联系人姓名");
        }
        if (!request.param("phone").matches(MOBILE)) {
            return Handler.fail("请输入正确的电话号码");
        }
        if (!bookTime.matches("\\d{1,15}")) {
            return Handler.fail("请选择上门时间");
        }
        long now = System.currentTimeMillis();
        // The picker offers the time the screen opened, whole minutes: a few minutes back still count as now.
        if (Long.parseLong(bookTime) < now - 10 * 60000) {
            return Handler.fail("上门时间不能早于现在");
        }
        JSONObject order = new JSONObject(true);
        order.put("orderId", store.nextId("serviceOrders", "orderId"));
        order.put("userId", user.getString("userId"));
        order.put("businessId", business.getString("businessId"));
        order.put("productId", productId);
        order.put("shopName", business.getString("merchant"));
        order.put("goodsName", goods == null ? "" : goods.getString("name"));
        order.put("price", goods == null ? "" : goods.getBigDecimal("price").setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.put("name", request.param("name").trim());
        order.put("phone", request.param("phone"));
        order.put("memo", request.param("content").trim());
        order.put("addTime", now);
        order.put("bookTime", Long.parseLong(bookTime));
        store.list("serviceOrders").add(order);
        business.put("sales", business.getIntValue("sales") + 1);
        return Handler.ok("预约成功", orderInfo(order));
    }

    /** userId, keyword: businesses whose name, introduction or goods hold the keyword. */
    private JSONObject searchBusiness(Request request) {
        String keyword = request.param("keyword").trim();
        if (keyword.isEmpty()) {
            return Handler.fail("请输入关键字");
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object item : store.list("businesses")) {
            JSONObject business = (JSONObject) item;
            boolean match = business.getString("merchant").contains(keyword) || business.getString("introduction").contains(keyword);
            for (JSONObject goods : store.findAll("goods", "businessId", business.getString("businessId"))) {
                match |= goods.getString("name").contains(keyword);
            }
            if (match) {
                found.add(business);
            }
        }
        return Handler.ok("获取成功", infos(found, request.param("userId")));
    }

    /** businessId, pageNo: the comments, newest first, as CommentInfo reads them. */
    private JSONObject businessCommentList(Request request) {
        List<JSONObject> comments = store.findAll("businessComments", "businessId", request.param("businessId"));
        comments.sort(Comparator.comparingLong((JSONObject comment) -> comment.getLongValue("addTime")).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject comment : page(comments, request.param("pageNo"))) {
            JSONObject user = store.find("users", "userId", comment.getString("userId"));
            String phone = user == null ? "" : user.getString("phone");
            JSONObject info = new JSONObject(true);
            info.put("judgeId", comment.getString("judgeId"));
            info.put("userId", comment.getString("userId"));
            info.put("content", comment.getString("content"));
            info.put("star", comment.get("star"));
            info.put("head", user == null ? "" : user.getString("head"));
            info.put("userAccount", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "匿名用户");
            info.put("nick", user == null ? "" : user.getString("nick"));
            info.put("addTime", comment.get("addTime"));
            data.add(info);
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, name, phone, address, descrition: a merchant application, one waiting at a time. */
    private JSONObject applyBusiness(Request request) {
        JSONObject user = store.find("users", "userId", request.param("userId"));
        if (user == null) {
            return Handler.fail("请先登录");
        }
        if (request.param("name").trim().isEmpty()) {
            return Handler.fail("姓名不能为空");
        }
        if (!request.param("phone").matches(MOBILE)) {
            return Handler.fail("请输入正确的电话号码");
        }
        if (request.param("address").trim().isEmpty()) {
            return Handler.fail("地址不能为空");
        }
        for (JSONObject apply : store.findAll("businessApplies", "userId", user.getString("userId"))) {
            if (apply.getIntValue("status") == 0) {
                return Handler.fail("您的申请正在审核中，请耐心等待");
            }
        }
        JSONObject apply = new JSONObject(true);
        apply.put("applyId", store.nextId("businessApplies", "applyId"));
        apply.put("userId", user.getString("userId"));
        apply.put("name", request.param("name").trim());
        apply.put("phone", request.param("phone"));
        apply.put("address", request.param("address").trim());
        apply.put("description", request.param("descrition").trim());
        apply.put("status", 0);
        apply.put("addTime", System.currentTimeMillis());
        store.list("businessApplies").add(apply);
        return Handler.ok("申请已提交，请等待审核", null);
    }
}
