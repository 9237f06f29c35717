// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * My: balance and recharge records, points, my community and certification, addresses, areas,
 * feedback, about and updates, the user's own profile.
 * <p>
 * seed-my.json: regions (id, parentId, level 1 province / 2 city / 3 district, name); addresses
 * (addressId, userId, consignee, phone, areaId, area, address, defaul); recharges (userId, sum, time);
 * integralRecords (userId, type, integral as "+10"/"-50", time): areas that add or spend points add a
 * row here; texts (name "aboutUs" / "integralRule", content as HTML); versions (versionCode,
 * versionName, url, content). Added here: opinions (opinionId, userId, content, time); on users the
 * certification's ownerName, idCard, room.
 */
public class MyApi implements Api {

    private static final String PHONE = "1[3-9]\\d{9}";
    private static final String ID_CARD = "\\d{15}|\\d{17}[\\dXx]";
    /** Addresses per page of app/AddressList. */
    private static final int PAGE_SIZE = 20;

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-my.json");
        routes.put("app/editUserInfo", this::editUserInfo);
        routes.put("app/Balance", this::balance);
        routes.put("app/RechargeRecord", this::rechargeRecord);
        routes.put("app/integration", this::integration);
        routes.put("app/IntegralRecord", this::integralRecord);
        routes.put("app/myCommunity", this::myCommunity);
        routes.put("app/authentication", this::authentication);
        routes.put("app/cancelAuth", this::cancelAuth);
        routes.put("app/AddressList", this::addressList);
        routes.put("app/DefaulAddress", this::defaulAddress);
        routes.put("app/DeleAddress", this::deleAddress);
        routes.put("app/AddedAddress", request -> saveAddress(request, null));
        routes.put("app/EditAddress", this::editAddress);
        routes.put("app/queryArea", this::queryArea);
        routes.put("app/Opinion", this::opinion);
        routes.put("app/aboutUs", request -> text("aboutUs"));
        routes.put("app/updateVer", this::updateVer);
    }

    /** Multipart: userId, phone (not changed here), nick, sex (0 男, 1 女, other: unchanged), file part head. */
    private JSONObject editUserInfo(Request request) {
        JSONObject user = store.user(request.param("userId"));
        String nick = request.param("nick").trim();
        if (nick.isEmpty() || nick.length() > 15) {
            return Handler.fail("昵称为1到15个字");
        }
        user.put("nick", nick);
        if (request.param("sex").matches("[01]")) {
            user.put("sex", request.param("sex").equals("0") ? "男" : "女");
        }
        List<String> heads = request.files("head");
        if (!heads.isEmpty()) {
            user.put("head", heads.get(heads.size() - 1));
        }
        return Handler.ok("保存成功", AccountApi.userInfo(store, user));
    }

    /** userId. */
    private JSONObject balance(Request request) {
        JSONObject user = store.user(request.param("userId"));
        JSONObject data = new JSONObject(true);
        data.put("balance", user.getBigDecimal("sum"));
        return Handler.ok("获取成功", data);
    }

    /** userId: the user's recharges, latest first: sum (yuan, 2 places), time. */
    private JSONObject rechargeRecord(Request request) {
        JSONArray data = new JSONArray();
        for (JSONObject recharge : latestFirst("recharges", request.param("userId"))) {
            JSONObject item = new JSONObject(true);
            item.put("sum", recharge.getBigDecimal("sum").setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            item.put("time", recharge.getLongValue("time"));
            data.add(item);
        }
        return Handler.ok("获取成功", data);
    }

    /** userId. */
    private JSONObject integration(Request request) {
        JSONObject user = store.user(request.param("userId"));
        JSONObject data = new JSONObject(true);
        data.put("integral", user.getIntValue("integral"));
        return Handler.ok("获取成功", data);
    }

    /** userId: the user's points changes, latest first: type (where from), integral, time. */
    private JSONObject integralRecord(Request request) {
        JSONArray data = new JSONArray();
        for (JSONObject record : latestFirst("integralRecords", request.param("userId"))) {
            JSONObject item = new JSONObject(true);
            item.put("type", record.getString("type"));
            item.put("integral", record.getString("integral"));
            item.put("time", record.getLongValue("time"));
            data.add(item);
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, communityId (the chosen one; the user's own when none): the community and whether the user owns there. */
    private JSONObject myCommunity(Request request) {
        JSONObject user = store.user(request.param("userId"));
        String commId = request.param("communityId");
        JSONObject community = store.find("communities", "commId",
                commId.isEmpty() || commId.equals("0") ? user.getString("communityId") : commId);
        if (community == null) {
            return Handler.fail("请先选择小区");
        }
        JSONObject data = new JSONObject(true);
        data.put("commId", community.getString("commId"));
        data.put("commName", community.getString("commName"));
        data.put("address", community.getString("address"));
        data.put("icon", community.getString("icon"));
        data.put("owner", isOwner(user, community.getString("commId")) ? 1 : 0);
        return Handler.ok("获取成功", data);
    }

    /** userId, commId, name, idCard, room: the user becomes a certified owner of that community (and lives there). */
    private JSONObject authentication(Request request) {
        JSONObject user = store.user(request.param("userId"));
        String commId = request.param("commId");
        if (store.find("communities", "commId", commId) == null) {
            return Handler.fail("小区不存在");
        }
        if (isOwner(user, commId)) {
            return Handler.fail("已认证该小区");
        }
        if (request.param("name").trim().isEmpty() || request.param("room").trim().isEmpty()
                || !request.param("idCard").matches(ID_CARD)) {
            return Handler.fail("认证信息不完整");
        }
        user.put("communityId", commId);
        user.put("owner", 1);
        user.put("ownerName", request.param("name").trim());
        user.put("idCard", request.param("idCard"));
        user.put("room", request.param("room").trim());
        return Handler.ok("认证成功", null);
    }

    /** userId. */
    private JSONObject cancelAuth(Request request) {
        JSONObject user = store.find("users", "userId", request.param("userId"));
        if (user == null || user.getIntValue("owner") != 1) {
            return Handler.fail("尚未认证业主");
        }
        user.put("owner", 0);
        user.remove("ownerName");
        user.remove("idCard");
        user.remove("room");
        return Handler.ok("已取消认证", null);
    }

    /** userId (refused when unknown), pageNo (from 1): the default address first, then the newest. */
    private JSONObject addressList(Request request) {
        List<JSONObject> all = addresses(store.user(request.param("userId")).getString("userId"));
        int page = request.param("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(request.param("pageNo"))) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return Handler.ok("获取成功", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** userId, addressId: makes it the one default address; answers all the user's addresses. */
    private JSONObject defaulAddress(Request request) {
        String userId = request.param("userId");
        JSONObject chosen = ownAddress(userId, request.param("addressId"));
        if (chosen == null) {
            return Handler.fail("地址不存在");
        }
        for (JSONObject address : store.findAll("addresses", "userId", userId)) {
            address.put("defaul", address == chosen ? 1 : 0);
        }
        return Handler.ok("设置成功", addresses(userId));
    }

    /** userId, addressId: removes it (the newest left becomes the default); answers all the user's addresses. */
    private JSONObject deleAddress(Request request) {
        String userId = request.param("userId");
        JSONObject address = ownAddress(userId, request.param("addressId"));
        if (address == null) {
            return Handler.fail("地址不存在");
        }
        store.list("addresses").remove(address);
        List<JSONObject> left = addresses(userId);
        if (address.getIntValue("defaul") == 1 && !left.isEmpty()) {
            left.get(0).put("defaul", 1);
        }
        return Handler.ok("删除成功", left);
    }

    /** addressId, consignee, phone, areaId, address. */
    private JSONObject editAddress(Request request) {
        JSONObject address = store.find("addresses", "addressId", request.param("addressId"));
        return address == null ? Handler.fail("地址不存在") : saveAddress(request, address);
    }

    /** New (userId, ...) when address is null, else an edit; the user's first address becomes the default. */
    private JSONObject saveAddress(Request request, JSONObject address) {
        String consignee = request.param("consignee").trim();
        String detail = request.param("address").trim();
        JSONObject district = store.find("regions", "id", request.param("areaId"));
        if (consignee.isEmpty() || detail.isEmpty()) {
            return Handler.fail("收货人和详细地址不能为空");
        }
        if (!request.param("phone").matches(PHONE)) {
            return Handler.fail("请输入正确的电话号码");
        }
        if (district == null || district.getIntValue("level") != 3) {
            return Handler.fail("请选择收货地区");
        }
        if (address == null) {
            String userId = request.param("userId");
            store.user(userId);
            address = new JSONObject(true);
            address.put("addressId", store.nextId("addresses", "addressId"));
            address.put("userId", userId);
            address.put("defaul", store.find("addresses", "userId", userId) == null ? 1 : 0);
            store.list("addresses").add(address);
        }
        JSONObject city = store.find("regions", "id", district.getString("parentId"));
        JSONObject province = store.find("regions", "id", city.getString("parentId"));
        address.put("consignee", consignee);
        address.put("phone", request.param("phone"));
        address.put("areaId", district.getString("id"));
        address.put("area", province.getString("name") + city.getString("name") + district.getString("name"));
        address.put("address", detail);
        return Handler.ok(request.path().equals("app/EditAddress") ? "修改成功" : "添加成功", null);
    }

    /** level 1 (provinces), 2 (cities of parentId) as id, name; 3 (districts of parentId) as aid, aname. */
    private JSONObject queryArea(Request request) {
        String level = request.param("level");
        if (!level.matches("[123]")) {
            return Handler.fail("参数错误");
        }
        JSONArray data = new JSONArray();
        for (JSONObject region : store.findAll("regions", "level", level)) {
            if (level.equals("1") || region.getString("parentId").equals(request.param("parentId"))) {
                JSONObject item = new JSONObject(true);
                item.put(level.equals("3") ? "aid" : "id", region.getString("id"));
                item.put(level.equals("3") ? "aname" : "name", region.getString("name"));
                data.add(item);
            }
        }
        return Handler.ok("获取成功", data);
    }

    /** userId, content. */
    private JSONObject opinion(Request request) {
        String content = request.param("content").trim();
        store.user(request.param("userId"));
        if (content.isEmpty()) {
            return Handler.fail("内容不能为空");
        }
        JSONObject opinion = new JSONObject(true);
        opinion.put("opinionId", store.nextId("opinions", "opinionId"));
        opinion.put("userId", request.param("userId"));
        opinion.put("content", content);
        opinion.put("time", System.currentTimeMillis());
        store.list("opinions").add(opinion);
        return Handler.ok("提交成功，感谢您的反馈", null);
    }

    /** The newest version: versionCode, versionName, url, content. */
    private JSONObject updateVer(Request request) {
        JSONObject newest = null;
        for (Object item : store.list("versions")) {
            JSONObject version = (JSONObject) item;
            if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                newest = version;
            }
        }
        return newest == null ? Handler.fail("暂无版本信息") : Handler.ok("获取成功", newest);
    }

    /** {content} of the text of that name (about us, points rules). */
    private JSONObject text(String name) {
        JSONObject text = store.find("texts", "name", name);
        if (text == null) {
            return Handler.fail("暂无内容");
        }
        JSONObject data = new JSONObject(true);
        data.put("content", text.getString("content"));
        return Handler.ok("获取成功", data);
    }

    private static boolean isOwner(JSONObject user, String commId) {
        return user.getIntValue("owner") == 1 && commId.equals(user.getString("communityId"));
    }

    private JSONObject ownAddress(String userId, String addressId) {
        JSONObject address = store.find("addresses", "addressId", addressId);
        return address != null && userId.equals(address.getString("userId")) ? address : null;
    }

    /** The user's addresses, the default first, then the newest. */
    private List<JSONObject> addresses(String userId) {
        List<JSONObject> list = store.findAll("addresses", "userId", userId);
        list.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("defaul"))
                .thenComparingLong(a -> -a.getLongValue("addressId")));
        return list;
    }

    private List<JSONObject> latestFirst(String collection, String userId) {
        List<JSONObject> list = new ArrayList<>(store.findAll(collection, "userId", userId));
        list.sort(Comparator.comparingLong((JSONObject a) -> -a.getLongValue("time")));
        return list;
    }
}
