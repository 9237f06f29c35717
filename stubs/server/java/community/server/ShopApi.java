// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop: the shop home, products, flash sales, favourites, carts, orders, payments and coupons, on the
 * collections of seed-shop.json. A product's specs ("prices") each have a priceId, a price and stock; a
 * shop takes its discount off an order above its "full". Orders: status 5 unpaid, 0 paid, 1 shipped,
 * 2 received, 4 cancelled. Coupons: status 1 can use, -1 used, -2 expired.
 */
public class ShopApi implements Api {

    private static final int PAGE = 15;
    private static final int PAID = 0, SHIPPED = 1, DONE = 2, CANCELLED = 4, UNPAID = 5;
    private static final long HOUR = 3600000L;

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) throws IOException {
        this.store = store;
        store.seed("/seed-shop.json");
        long hour = System.currentTimeMillis() / HOUR * HOUR;
        for (JSONObject slot : all("seckillSlots")) {
            slot.put("start", hour + slot.getLongValue("startHour") * HOUR);
            slot.put("end", hour + slot.getLongValue("endHour") * HOUR);
        }
        routes.put("app/HomeSecKill", this::homeSecKill);
        routes.put("app/HotCakes", r -> Handler.ok("获取成功", briefs(sorted(filter("hot", "1"), "3", null))));
        routes.put("app/ProductSort", r -> Handler.ok("获取成功", picks(all("productSorts"), "sortId", "name", "icon")));
        routes.put("app/ProductList", this::productList);
        routes.put("app/choiceGoodsList", this::choiceGoodsList);
        routes.put("app/SearchProduct", this::searchProduct);
        routes.put("app/SeckillSortList", this::seckillSortList);
        routes.put("app/SeckillList", this::seckillList);
        routes.put("app/ProductDetail", this::productDetail);
        routes.put("app/productCommentList", this::productCommentList);
        routes.put("app/queryGoodsPrice", this::queryGoodsPrice);
        routes.put("app/CollectProduct", this::collectProduct);
        routes.put("app/Collect", this::collect);
        routes.put("app/AddToCart", this::addToCart);
        routes.put("app/ShopingCart", r -> Handler.ok("获取成功", cart(user(r).getString("userId"))));
        routes.put("app/editCart", this::editCart);
        routes.put("app/delCart", this::delCart);
        routes.put("app/defaultAddress", this::defaultAddress);
        routes.put("app/orderTotalAmount", this::orderTotalAmount);
        routes.put("app/CreateOrder", this::createOrder);
        routes.put("app/CreateScoreOrder", this::createScoreOrder);
        routes.put("app/payByBalance", this::payByBalance);
        // stands in for WeChat's billing, which can't be had here: the order stays unpaid
        routes.put("app/wxPrepay", r -> Handler.fail("暂不支持微信支付，请选择其他支付方式"));
        routes.put("app/OrderList", this::orderList);
        routes.put("app/ChangeOrderStatus", this::changeOrderStatus);
        routes.put("app/orderDetail", r -> Handler.ok("获取成功", orderView(order(r.param("orderId")))));
        routes.put("app/orderLogistics", this::orderLogistics);
        routes.put("app/toAddJudge", this::toAddJudge);
        routes.put("app/CouponList", this::couponList);
    }

    /** userId: the ads, the current (or next) flash sale with its countdown in ms, the themes. */
    private JSONObject homeSecKill(Request r) {
        JSONObject slot = null;
        for (JSONObject s : all("seckillSlots")) {
            if (started(s) == 1) {
                slot = s;
                break;
            }
            if (started(s) == 2 && (slot == null || s.getLongValue("start") < slot.getLongValue("start"))) {
                slot = s;
            }
        }
        JSONArray commodity = new JSONArray();
        for (JSONObject item : slot == null ? new ArrayList<JSONObject>() : seckillItems(slot)) {
            commodity.add(pick(item, "productId", "name", "icon", "oldPrice").fluentPut("seckillPrice", item.get("price")));
        }
        return Handler.ok("获取成功", obj("ad", ads("home"), "activites", picks(all("themes"), "typeId", "type", "description", "icon"),
                "commodity", commodity, "remaining", slot == null ? 0 : remaining(slot)));
    }

    /** userId, sortId, flag (1 a category, 2 a theme), type (0 default, 1 price, 2 distance), pageNo. */
    private JSONObject productList(Request r) {
        JSONObject user = user(r);
        List<JSONObject> found = filter("2".equals(r.param("flag")) ? "themeId" : "sortId", r.param("sortId"));
        List<JSONObject> sorted = sorted(found, r.param("type"), user);
        return Handler.ok("获取成功", briefs(pageOf(sorted, r)));
    }

    /** adId, pageNo: the products of a curated list (seed-business.json), priced as the other lists. */
    private JSONObject choiceGoodsList(Request r) {
        JSONObject choice = store.find("choices", "adId", r.param("adId"));
        if (choice == null) {
            throw new Refusal("精选不存在");
        }
        List<JSONObject> products = new ArrayList<>();
        for (Object id : choice.getJSONArray("productIds")) {
            JSONObject product = store.find("products", "productId", id);
            if (product != null) {
                products.add(product);
            }
        }
        return Handler.ok("获取成功", briefs(pageOf(products, r)));
    }

    /** The page pageNo (from 1) of the products, PAGE a page. */
    private static List<JSONObject> pageOf(List<JSONObject> products, Request r) {
        int from = Math.max(intParam(r, "pageNo", 1) - 1, 0) * PAGE;
        return products.subList(Math.min(from, products.size()), Math.min(from + PAGE, products.size()));
    }

    /** userId, keyWord, sequence (as ProductList's type). */
    private JSONObject searchProduct(Request r) {
        JSONObject user = user(r);
        String keyWord = r.param("keyWord").trim();
        if (keyWord.isEmpty()) {
            throw new Refusal("请输入商品关键字");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : all("products")) {
            if (p.getString("name").contains(keyWord) || String.valueOf(p.getString("memo")).contains(keyWord)) {
                found.add(p);
            }
        }
        return Handler.ok(found.isEmpty() ? "没有找到相关商品" : "共找到" + found.size() + "件商品",
                briefs(sorted(found, r.param("sequence"), user)));
    }

    /** The products ordered by type: "1" price, "2" distance from the user's community, "3" sales, else as kept. */
    private List<JSONObject> sorted(List<JSONObject> products, String type, JSONObject user) {
        List<JSONObject> list = new ArrayList<>(products);
        if ("1".equals(type)) {
            list.sort(Comparator.comparingDouble(p -> unitPrice(defaultRow(p))));
        } else if ("3".equals(type)) {
            list.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed());
        } else if ("2".equals(type)) {
            JSONObject home = user == null ? null : store.find("communities", "commId", user.getString("communityId"));
            if (home != null) {
                list.sort(Comparator.comparingDouble(p -> {
                    JSONObject shop = shop(p.getString("businessId"));
                    double dx = (shop.getDoubleValue("lon") - home.getDoubleValue("lon")) * Math.cos(Math.toRadians(home.getDoubleValue("lat")));
                    double dy = shop.getDoubleValue("lat") - home.getDoubleValue("lat");
                    return dx * dx + dy * dy;
                }));
            }
        }
        return list;
    }

    private JSONObject seckillSortList(Request r) {
        JSONArray sorts = new JSONArray();
        for (JSONObject s : all("seckillSlots")) {
            sorts.add(obj("sortId", s.get("sortId"), "name", new SimpleDateFormat("HH:mm").format(new Date(s.getLongValue("start"))) + "场"));
        }
        return Handler.ok("获取成功", sorts);
    }

    /** sortId, userId: the slot's items, its state (0 ended, 1 running, 2 not started) and countdown. */
    private JSONObject seckillList(Request r) {
        JSONObject slot = store.find("seckillSlots", "sortId", r.param("sortId"));
        if (slot == null) {
            throw new Refusal("该场次不存在");
        }
        return Handler.ok("获取成功", obj("ad", ads("seckill"), "commodity", seckillItems(slot),
                "remaining", remaining(slot), "started", started(slot)));
    }

    private List<JSONObject> seckillItems(JSONObject slot) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject s : store.findAll("seckills", "sortId", slot.getString("sortId"))) {
            JSONObject p = productOf(s.getString("priceId"));
            JSONObject item = brief(p, row(p, s.getString("priceId")));
            item.put("oldPrice", row(p, s.getString("priceId")).get("price"));
            item.put("price", s.get("seckillPrice"));
            item.put("num", s.get("num"));
            item.put("started", started(slot));
            items.add(item);
        }
        return items;
    }

    private int started(JSONObject slot) {
        long now = System.currentTimeMillis();
        return now >= slot.getLongValue("end") ? 0 : now >= slot.getLongValue("start") ? 1 : 2;
    }

    /** Ms until a running slot ends or a coming one starts; 0 once ended. */
    private long remaining(JSONObject slot) {
        int started = started(slot);
        return started == 0 ? 0 : slot.getLongValue(started == 1 ? "end" : "start") - System.currentTimeMillis();
    }

    /** A spec's stock; while its flash sale runs, no more than the sale has left. */
    private int stock(JSONObject row) {
        JSONObject seckill = runningSeckill(row.getString("priceId"));
        return Math.min(row.getIntValue("number"), seckill == null ? Integer.MAX_VALUE : seckill.getIntValue("num"));
    }

    /** The running flash sale of this spec with items left, or null. */
    private JSONObject runningSeckill(String priceId) {
        for (JSONObject s : store.findAll("seckills", "priceId", priceId)) {
            if (s.getIntValue("num") > 0 && started(store.find("seckillSlots", "sortId", s.getString("sortId"))) == 1) {
                return s;
            }
        }
        return null;
    }

    /** userId, productId: the product at its default spec (a running flash sale's spec first). */
    private JSONObject productDetail(Request r) {
        JSONObject user = user(r);
        JSONObject p = product(r.param("productId"));
        JSONObject row = defaultRow(p);
        JSONObject seckill = null;
        for (JSONObject spec : p.getJSONArray("prices").toJavaList(JSONObject.class)) {
            if (seckill == null && (seckill = runningSeckill(spec.getString("priceId"))) != null) {
                row = spec;
            }
        }
        JSONObject info = brief(p, row);
        info.put("number", stock(row));
        info.put("isDiscount", seckill == null ? 0 : 2);
        info.put("started", seckill == null ? 0 : 1);
        info.put("timeStamp", seckill == null ? 0 : remaining(store.find("seckillSlots", "sortId", seckill.getString("sortId"))));
        info.put("introduction", p.containsKey("introduction") ? p.getString("introduction") : "<p>" + p.getString("memo") + "</p>");
        info.put("goodsParam", goodsParam(p, row));
        info.put("isCollect", favourite(user, p) == null ? 0 : 1);
        info.put("imgs", Collections.singletonList(obj("url", p.get("icon"))));
        info.put("type", p.containsKey("type") ? p.get("type") : new JSONArray());
        JSONObject shop = shop(p.getString("businessId"));
        JSONArray fullcut = new JSONArray();
        if (shop.getDoubleValue("discount") > 0) {
            fullcut.add(obj("name", shop.get("promotion")));
        }
        info.put("actiDescription", obj("fullcutList", fullcut));
        return Handler.ok("获取成功", info);
    }

    /** goodsId, paramValue1..3 (an empty value matches any): the first spec that matches, with its price and stock. */
    private JSONObject queryGoodsPrice(Request r) {
        JSONObject p = product(r.param("goodsId"));
        for (Object o : p.getJSONArray("prices")) {
            JSONObject row = (JSONObject) o;
            JSONArray values = row.getJSONArray("values");
            boolean match = true;
            for (int i = 0; i < values.size(); i++) {
                String wanted = r.param("paramValue" + (i + 1));
                match &= wanted.isEmpty() || wanted.equals(values.getString(i));
            }
            if (match) {
                return Handler.ok("获取成功", Collections.singletonList(obj("priceId", row.get("priceId"),
                        "price", unitPrice(row), "number", stock(row), "goodsParam", goodsParam(p, row))));
            }
        }
        throw new Refusal("该规格暂不销售");
    }

    /** productId, userId, page (15 each): the product's reviews, newest first. */
    private JSONObject productCommentList(Request r) {
        List<JSONObject> comments = store.findAll("comments", "productId", product(r.param("productId")).getString("productId"));
        comments.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("addTime")).reversed());
        int from = Math.max(intParam(r, "page", 1) - 1, 0) * PAGE;
        JSONArray judgeList = new JSONArray();
        for (JSONObject c : comments.subList(Math.min(from, comments.size()), Math.min(from + PAGE, comments.size()))) {
            JSONObject writer = store.find("users", "userId", c.getString("userId"));
            String phone = writer.getString("phone");
            judgeList.add(pick(c, "judgeId", "userId", "content", "star", "addTime").fluentPut("nick", writer.get("nick"))
                    .fluentPut("head", writer.get("head")).fluentPut("userAccount", phone.substring(0, 3) + "****" + phone.substring(7)));
        }
        return Handler.ok("获取成功", obj("judgeList", judgeList));
    }

    /** productId, userId, type (1 keep, 0 drop). */
    private JSONObject collectProduct(Request r) {
        JSONObject user = user(r);
        JSONObject p = product(r.param("productId"));
        JSONObject kept = favourite(user, p);
        if ("1".equals(r.param("type"))) {
            if (kept == null) {
                store.list("favourites").add(obj("userId", user.get("userId"), "productId", p.get("productId"), "addTime", System.currentTimeMillis()));
            }
            return Handler.ok("收藏成功", null);
        }
        store.list("favourites").remove(kept);
        return Handler.ok("已取消收藏", null);
    }

    private JSONObject collect(Request r) {
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject f : store.findAll("favourites", "userId", user(r).getString("userId"))) {
            products.add(0, store.find("products", "productId", f.getString("productId")));
        }
        return Handler.ok("获取成功", briefs(products));
    }

    private JSONObject favourite(JSONObject user, JSONObject product) {
        return first(store.findAll("favourites", "userId", user.getString("userId")), "productId", product.getString("productId"));
    }

    /** productId, userId, priceId, goodsNumber: adds to the user's line of that spec. */
    private JSONObject addToCart(Request r) {
        JSONObject user = user(r);
        JSONObject p = product(r.param("productId"));
        JSONObject row = row(p, r.param("priceId"));
        int number = intParam(r, "goodsNumber", 0);
        if (row == null || number < 1) {
            throw new Refusal("请选择商品规格和数量");
        }
        if (runningSeckill(row.getString("priceId")) != null) {
            throw new Refusal("秒杀商品请直接购买");
        }
        JSONObject line = cartLine(user.getString("userId"), row.getString("priceId"));
        int total = number + (line == null ? 0 : line.getIntValue("num"));
        if (total > row.getIntValue("number")) {
            throw new Refusal("库存不足");
        }
        if (line == null) {
            store.list("carts").add(obj("cartId", store.nextId("carts", "cartId"), "userId", user.get("userId"),
                    "productId", p.get("productId"), "priceId", row.get("priceId"), "num", total));
        } else {
            line.put("num", total);
        }
        return Handler.ok("已加入购物车", null);
    }

    /** cartId, type (1 one more, 0 one less; never below one nor above the stock). */
    private JSONObject editCart(Request r) {
        JSONObject line = store.find("carts", "cartId", r.param("cartId"));
        if (line == null) {
            throw new Refusal("购物车中没有该商品");
        }
        int num = line.getIntValue("num") + ("1".equals(r.param("type")) ? 1 : -1);
        if (num < 1) {
            throw new Refusal("数量不能少于1件");
        }
        if (num > row(productOf(line.getString("priceId")), line.getString("priceId")).getIntValue("number")) {
            throw new Refusal("库存不足");
        }
        line.put("num", num);
        return Handler.ok("修改成功", null);
    }

    /** cartId, userId: removes the line and answers the cart left. */
    private JSONObject delCart(Request r) {
        String userId = user(r).getString("userId");
        JSONObject line = store.find("carts", "cartId", r.param("cartId"));
        if (line == null || !userId.equals(line.getString("userId"))) {
            throw new Refusal("购物车中没有该商品");
        }
        store.list("carts").remove(line);
        return Handler.ok("已移除", cart(userId));
    }

    /** The user's cart by shop, as TrolleyInfo reads it. */
    private JSONArray cart(String userId) {
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        for (JSONObject line : store.findAll("carts", "userId", userId)) {
            JSONObject p = productOf(line.getString("priceId"));
            JSONObject shop = shop(p.getString("businessId"));
            JSONObject group = shops.computeIfAbsent(shop.getString("businessId"), id -> obj("businessName", shop.get("businessName"),
                    "promotion", shop.get("promotion"), "full", shop.get("full"), "discount", shop.get("discount"), "goodsList", new JSONArray()));
            JSONObject item = brief(p, row(p, line.getString("priceId")));
            item.put("cartId", line.get("cartId"));
            item.put("num", line.get("num"));
            group.getJSONArray("goodsList").add(item);
        }
        return new JSONArray(new ArrayList<>(shops.values()));
    }

    private JSONObject cartLine(String userId, String priceId) {
        return first(store.findAll("carts", "userId", userId), "priceId", priceId);
    }

    /** userId: the default address (else the first), as a one-item list. */
    private JSONObject defaultAddress(Request r) {
        List<JSONObject> addresses = store.findAll("addresses", "userId", user(r).getString("userId"));
        if (addresses.isEmpty()) {
            throw new Refusal("请添加收货地址");
        }
        JSONObject chosen = first(addresses, "defaul", "1");
        return Handler.ok("获取成功", Collections.singletonList(chosen == null ? addresses.get(0) : chosen));
    }

    /** goodsList ({"data":[{productId, priceId, num, businessId}]}): the totals of the orders it makes. */
    private JSONObject orderTotalAmount(Request r) {
        JSONObject total = obj("sum", 0.0, "reduceAmount", 0.0, "freight", 0.0, "actualAmount", 0.0);
        for (JSONObject draft : drafts(r.param("goodsList"))) {
            for (String key : total.keySet()) {
                total.put(key, round(total.getDoubleValue(key) + draft.getDoubleValue(key)));
            }
        }
        return Handler.ok("获取成功", total);
    }

    /**
     * userId, goodsList, addressId, buyType (0 balance, 1 Alipay, 2 WeChat, 4 cash on delivery),
     * voucherId ("0" none): one order per shop, the coupon on the largest; stock is taken.
     */
    private JSONObject createOrder(Request r) {
        JSONObject user = user(r);
        JSONObject address = address(user, r.param("addressId"));
        int buyType = buyType(r, true);
        List<JSONObject> drafts = drafts(r.param("goodsList"));
        double total = drafts.stream().mapToDouble(d -> d.getDoubleValue("actualAmount")).sum();
        String voucherId = r.param("voucherId");
        if (!voucherId.isEmpty() && !"0".equals(voucherId)) {
            JSONObject coupon = store.find("coupons", "couponsId", voucherId);
            if (coupon == null || !user.getString("userId").equals(coupon.getString("userId")) || couponStatus(coupon) != 1) {
                throw new Refusal("该优惠券不可用");
            }
            if (total < coupon.getDoubleValue("fullAmount")) {
                throw new Refusal("不满足满减条件");
            }
            JSONObject draft = Collections.max(drafts, Comparator.comparingDouble(d -> d.getDoubleValue("actualAmount")));
            double cut = Math.min(coupon.getDoubleValue("sum"), draft.getDoubleValue("actualAmount"));
            draft.put("reduceAmount", round(draft.getDoubleValue("reduceAmount") + cut));
            draft.put("actualAmount", round(draft.getDoubleValue("actualAmount") - cut));
            draft.put("couponId", voucherId);
            coupon.put("status", -1);
            total -= cut;
        }
        JSONArray orderIds = new JSONArray();
        for (JSONObject draft : drafts) {
            for (Object o : draft.getJSONArray("items")) {
                JSONObject item = (JSONObject) o;
                JSONObject p = productOf(item.getString("priceId"));
                JSONObject row = row(p, item.getString("priceId"));
                row.put("number", row.getIntValue("number") - item.getIntValue("num"));
                p.put("sales", p.getIntValue("sales") + item.getIntValue("num"));
                JSONObject seckill = runningSeckill(item.getString("priceId"));
                if (seckill != null) {
                    seckill.put("num", seckill.getIntValue("num") - 1);
                    item.put("seckill", seckill.get("sortId"));
                }
                store.list("carts").remove(cartLine(user.getString("userId"), item.getString("priceId")));
            }
            orderIds.add(obj("orderId", place(user, address, draft, buyType).get("orderId")));
        }
        return Handler.ok("订单已提交", obj("orderIds", orderIds, "actualAmount", round(total)));
    }

    /** userId, id (a scoreGoods' scoreId), addressId, buyType: the points are taken now, the money when paid. */
    private JSONObject createScoreOrder(Request r) {
        JSONObject user = user(r);
        JSONObject address = address(user, r.param("addressId"));
        int buyType = buyType(r, false);
        JSONObject goods = store.find("scoreGoods", "scoreId", r.param("id"));
        if (goods == null || goods.getIntValue("number") < 1) {
            throw new Refusal("该商品已兑完");
        }
        if (user.getIntValue("integral") < goods.getIntValue("integral")) {
            throw new Refusal("抱歉，您的积分不足");
        }
        user.put("integral", user.getIntValue("integral") - goods.getIntValue("integral"));
        goods.put("number", goods.getIntValue("number") - 1);
        double price = goods.getDoubleValue("price");
        JSONObject item = obj("productId", goods.get("productId"), "priceId", "", "name", goods.get("name"), "icon", goods.get("icon"),
                "price", price, "num", 1, "goodsParam", goods.getIntValue("integral") + "积分兑换");
        JSONObject draft = obj("businessId", "0", "name", "积分商城", "items", new JSONArray(Collections.singletonList(item)), "sum", price,
                "reduceAmount", 0.0, "freight", 0.0, "actualAmount", price, "integral", goods.get("integral"), "scoreId", goods.get("scoreId"));
        JSONObject order = place(user, address, draft, buyType);
        return Handler.ok("兑换订单已提交", obj("orderId", order.get("orderId"), "actualAmount", price));
    }

    /** userId, orderId (several joined by commas): pays the unpaid orders from the balance. */
    private JSONObject payByBalance(Request r) {
        JSONObject user = user(r);
        List<JSONObject> orders = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String id : r.param("orderId").split(",")) {
            JSONObject order = order(id.trim());
            if (!user.getString("userId").equals(order.getString("userId")) || order.getIntValue("status") != UNPAID) {
                throw new Refusal("订单已支付或已取消");
            }
            orders.add(order);
            total = total.add(order.getBigDecimal("actualAmount"));
        }
        BigDecimal balance = user.getBigDecimal("sum");
        if (balance.compareTo(total) < 0) {
            throw new Refusal("余额不足，请先充值");
        }
        user.put("sum", balance.subtract(total).setScale(2, RoundingMode.HALF_UP));
        for (JSONObject order : orders) {
            order.put("status", PAID);
            order.put("buyType", 0);
            log(order, "订单已支付，等待商家发货");
        }
        return Handler.ok("支付成功", null);
    }

    /**
     * The goods grouped by shop, each group an order to be: items at today's prices, sum, the shop's
     * discount when the sum is above its full, its freight and the amount to pay. Stock is checked.
     */
    private List<JSONObject> drafts(String goodsList) {
        JSONObject list = goodsList.startsWith("{") ? JSON.parseObject(goodsList) : null;
        JSONArray goods = list == null ? null : list.getJSONArray("data");
        if (goods == null || goods.isEmpty()) {
            throw new Refusal("请选择商品");
        }
        Map<String, JSONObject> byShop = new LinkedHashMap<>();
        for (Object o : goods) {
            JSONObject g = (JSONObject) o;
            JSONObject p = productOf(g.getString("priceId"));
            if (p == null) {
                throw new Refusal("商品已下架");
            }
            JSONObject row = row(p, g.getString("priceId"));
            int num = g.getIntValue("num");
            if (num < 1) {
                throw new Refusal("请选择购买数量");
            }
            if (num > 1 && runningSeckill(row.getString("priceId")) != null) {
                throw new Refusal("秒杀商品限购1个");
            }
            if (num > row.getIntValue("number")) {
                throw new Refusal(p.getString("name") + "库存不足");
            }
            JSONObject shop = shop(p.getString("businessId"));
            JSONObject draft = byShop.computeIfAbsent(shop.getString("businessId"), id -> obj("businessId", id,
                    "name", shop.get("businessName"), "items", new JSONArray(), "sum", 0.0));
            JSONObject item = brief(p, row);
            draft.getJSONArray("items").add(pick(item, "productId", "priceId", "name", "icon", "price", "goodsParam")
                    .fluentPut("num", num).fluentPut("judged", 0));
            draft.put("sum", round(draft.getDoubleValue("sum") + item.getDoubleValue("price") * num));
        }
        for (JSONObject draft : byShop.values()) {
            JSONObject shop = shop(draft.getString("businessId"));
            double sum = draft.getDoubleValue("sum");
            double reduce = sum > shop.getDoubleValue("full") ? shop.getDoubleValue("discount") : 0;
            draft.put("reduceAmount", reduce);
            draft.put("freight", shop.getDoubleValue("freight"));
            draft.put("actualAmount", round(sum - reduce + shop.getDoubleValue("freight")));
        }
        return new ArrayList<>(byShop.values());
    }

    /** Keeps a draft as the user's order: unpaid, or on its way when paid on delivery. */
    private JSONObject place(JSONObject user, JSONObject address, JSONObject draft, int buyType) {
        JSONObject order = obj("orderId", store.nextId("orders", "orderId"), "userId", user.get("userId"), "status",
                buyType == 4 ? PAID : UNPAID, "buyType", buyType, "couponId", "0", "integral", 0, "orderDate", System.currentTimeMillis(),
                "consignee", address.get("consignee"), "phone", address.get("phone"),
                "address", (address.getString("area") == null ? "" : address.getString("area")) + address.getString("address"),
                "logs", new JSONArray());
        order.putAll(draft);
        for (Object item : order.getJSONArray("items")) {
            ((JSONObject) item).put("recId", store.nextId("orderItems", "recId"));
        }
        log(order, buyType == 4 ? "订单已提交（货到付款），等待商家发货" : "订单已提交");
        store.list("orders").add(order);
        return order;
    }

    private int buyType(Request r, boolean onDelivery) {
        int buyType = intParam(r, "buyType", -1);
        if (buyType < 0 || buyType > 2 && !(onDelivery && buyType == 4)) {
            throw new Refusal("请选择支付方式");
        }
        return buyType;
    }

    private JSONObject address(JSONObject user, String addressId) {
        JSONObject address = store.find("addresses", "addressId", addressId);
        if (address == null || !user.getString("userId").equals(address.getString("userId"))) {
            throw new Refusal("请选择收货地址");
        }
        return address;
    }

    /** userId, Status (0 all, 1 unpaid, 2 not received; 3: the received products not yet reviewed). */
    private JSONObject orderList(Request r) {
        List<JSONObject> orders = store.findAll("orders", "userId", user(r).getString("userId"));
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("orderDate")).reversed());
        String status = r.param("Status");
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            int s = order.getIntValue("status");
            if ("3".equals(status) && s == DONE) {
                for (Object item : orderView(order).getJSONArray("commodity")) {
                    if (((JSONObject) item).getIntValue("judged") == 0) {
                        list.add(item);
                    }
                }
            } else if ("1".equals(status) ? s == UNPAID : "2".equals(status) ? s == PAID || s == SHIPPED : !"3".equals(status)) {
                list.add(orderView(order));
            }
        }
        return Handler.ok("获取成功", list);
    }

    /** orderId, status (1 confirm receipt, 2 cancel an unpaid order, 0 delete a finished or unpaid one). */
    private JSONObject changeOrderStatus(Request r) {
        JSONObject order = order(r.param("orderId"));
        int now = order.getIntValue("status");
        switch (r.param("status")) {
            case "1":
                if (now != PAID && now != SHIPPED) {
                    break;
                }
                order.put("status", DONE);
                log(order, "已确认收货");
                return Handler.ok("已确认收货", null);
            case "2":
                if (now != UNPAID) {
                    break;
                }
                giveBack(order);
                order.put("status", CANCELLED);
                log(order, "订单已取消");
                return Handler.ok("订单已取消", null);
            case "0":
                if (now == PAID || now == SHIPPED) {
                    throw new Refusal("订单未完成，不能删除");
                }
                if (now == UNPAID) {
                    giveBack(order);
                }
                store.list("orders").remove(order);
                return Handler.ok("订单已删除", null);
            default:
                break;
        }
        throw new Refusal("订单状态已改变，请刷新");
    }

    /** An unpaid order given up: its stock, flash-sale place, coupon and points come back. */
    private void giveBack(JSONObject order) {
        for (Object o : order.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            JSONObject p = productOf(item.getString("priceId"));
            if (p != null) {
                JSONObject row = row(p, item.getString("priceId"));
                row.put("number", row.getIntValue("number") + item.getIntValue("num"));
            }
            JSONObject seckill = first(store.findAll("seckills", "priceId", item.getString("priceId")), "sortId", item.getString("seckill"));
            if (seckill != null) {
                seckill.put("num", seckill.getIntValue("num") + 1);
            }
        }
        JSONObject coupon = store.find("coupons", "couponsId", order.getString("couponId"));
        if (coupon != null) {
            coupon.put("status", 1);
        }
        JSONObject goods = store.find("scoreGoods", "scoreId", order.getString("scoreId"));
        if (goods != null) {
            goods.put("number", goods.getIntValue("number") + 1);
            JSONObject user = store.find("users", "userId", order.getString("userId"));
            user.put("integral", user.getIntValue("integral") + order.getIntValue("integral"));
        }
    }

    private JSONObject orderLogistics(Request r) {
        List<Object> logs = new ArrayList<>(order(r.param("orderId")).getJSONArray("logs"));
        Collections.reverse(logs);
        return Handler.ok("获取成功", logs);
    }

    /** userId, orderId, goodsId, recId, content, star: one review per received product. */
    private JSONObject toAddJudge(Request r) {
        JSONObject user = user(r);
        JSONObject order = order(r.param("orderId"));
        JSONObject item = first(order.getJSONArray("items").toJavaList(JSONObject.class), "recId", r.param("recId"));
        if (item == null || !user.getString("userId").equals(order.getString("userId")) || order.getIntValue("status") != DONE) {
            throw new Refusal("确认收货后才能评价");
        }
        if (item.getIntValue("judged") == 1) {
            throw new Refusal("该商品已评价");
        }
        double star = r.param("star").isEmpty() ? 0 : Double.parseDouble(r.param("star"));
        if (star < 1 || star > 5) {
            throw new Refusal("请选择评分");
        }
        if (r.param("content").trim().isEmpty()) {
            throw new Refusal("请填写评价内容");
        }
        item.put("judged", 1);
        store.list("comments").add(obj("judgeId", store.nextId("comments", "judgeId"), "productId", item.get("productId"),
                "userId", user.get("userId"), "orderId", order.get("orderId"), "recId", item.get("recId"),
                "content", r.param("content").trim(), "star", star, "addTime", System.currentTimeMillis()));
        JSONObject p = store.find("products", "productId", item.getString("productId"));
        if (p != null) {
            double stars = store.findAll("comments", "productId", p.getString("productId")).stream()
                    .mapToDouble(c -> c.getDoubleValue("star")).average().orElse(0);
            p.put("star", Math.round(stars * 10) / 10.0);
        }
        return Handler.ok("评价成功", null);
    }

    /** The order as OrderInfo reads it; each of its products carries the orderId. */
    private JSONObject orderView(JSONObject order) {
        JSONObject view = pick(order, "orderId", "name", "status", "buyType", "sum", "reduceAmount", "freight", "actualAmount",
                "orderDate", "consignee", "phone", "address");
        view.put("statusName", new String[] {"待发货", "已发货", "已完成", "", "已取消", "待付款"}[order.getIntValue("status")]);
        JSONArray commodity = new JSONArray();
        int number = 0;
        for (Object o : order.getJSONArray("items")) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.put("orderId", order.get("orderId"));
            number += item.getIntValue("num");
            commodity.add(item);
        }
        view.put("number", number);
        view.put("commodity", commodity);
        return view;
    }

    private JSONObject order(String orderId) {
        JSONObject order = store.find("orders", "orderId", orderId);
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    private static void log(JSONObject order, String content) {
        order.getJSONArray("logs").add(obj("content", content, "add_time", System.currentTimeMillis()));
    }

    /** userId, status (1 can use, -1 used, -2 expired); each coupon's status reads 0 while it can be used. */
    private JSONObject couponList(Request r) {
        String userId = user(r).getString("userId");
        JSONArray list = new JSONArray();
        for (JSONObject c : store.findAll("coupons", "userId", userId)) {
            if (String.valueOf(couponStatus(c)).equals(r.param("status"))) {
                list.add(pick(c, "couponsId", "reach", "descraption", "sum", "fullAmount", "endTime")
                        .fluentPut("status", couponStatus(c) == 1 ? 0 : couponStatus(c)));
            }
        }
        return Handler.ok("获取成功", list);
    }

    /** The coupon's status, a usable one past its end time turning expired. */
    static int couponStatus(JSONObject coupon) {
        if (coupon.getIntValue("status") == 1 && coupon.getLongValue("endTime") < System.currentTimeMillis()) {
            coupon.put("status", -2);
        }
        return coupon.getIntValue("status");
    }

    private JSONObject user(Request r) {
        JSONObject user = store.find("users", "userId", r.param("userId"));
        if (user == null) {
            throw new Refusal("请先登录");
        }
        return user;
    }

    private JSONObject product(String productId) {
        JSONObject p = store.find("products", "productId", productId);
        if (p == null) {
            throw new Refusal("商品已下架");
        }
        return p;
    }

    /** The product one of whose specs has this priceId, or null. */
    private JSONObject productOf(String priceId) {
        for (JSONObject p : all("products")) {
            if (row(p, priceId) != null) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject row(JSONObject product, String priceId) {
        return first(product.getJSONArray("prices").toJavaList(JSONObject.class), "priceId", priceId);
    }

    private static JSONObject defaultRow(JSONObject product) {
        return product.getJSONArray("prices").getJSONObject(0);
    }

    private JSONObject shop(String businessId) {
        return store.find("shops", "businessId", businessId);
    }

    /** A spec's price today: the running flash sale's while it has items left. */
    private double unitPrice(JSONObject row) {
        JSONObject seckill = runningSeckill(row.getString("priceId"));
        return seckill == null ? row.getDoubleValue("price") : seckill.getDoubleValue("seckillPrice");
    }

    /** The spec's values by name, e.g. "重量:500g 包装:袋装". */
    private static String goodsParam(JSONObject product, JSONObject row) {
        JSONArray types = product.getJSONArray("type");
        StringBuilder param = new StringBuilder();
        for (int i = 0; types != null && i < types.size(); i++) {
            param.append(i > 0 ? " " : "").append(types.getJSONObject(i).getString("paramName")).append(':')
                    .append(row.getJSONArray("values").getString(i));
        }
        return param.toString();
    }

    /** A product at a spec as the lists read it. */
    private JSONObject brief(JSONObject p, JSONObject row) {
        return obj("productId", p.get("productId"), "businessId", p.get("businessId"), "priceId", row.get("priceId"), "name", p.get("name"),
                "icon", p.get("icon"), "memo", p.get("memo"), "price", unitPrice(row), "oldPrice", p.get("oldPrice"),
                "star", p.getFloatValue("star"), "goodsParam", goodsParam(p, row));
    }

    private JSONArray briefs(List<JSONObject> products) {
        JSONArray list = new JSONArray();
        for (JSONObject p : products) {
            list.add(brief(p, defaultRow(p)));
        }
        return list;
    }

    private List<JSONObject> filter(String key, String value) {
        return store.findAll("products", key, value);
    }

    private JSONArray ads(String place) {
        return picks(store.findAll("shopAds", "place", place), "title", "content", "url");
    }

    private List<JSONObject> all(String name) {
        return store.list(name).toJavaList(JSONObject.class);
    }

    /** The first item whose key holds the value, or null. */
    private static JSONObject first(List<JSONObject> items, String key, String value) {
        for (JSONObject item : items) {
            if (String.valueOf(value).equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    /** The item's fields of these keys, in that order. */
    private static JSONObject pick(JSONObject item, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            o.put(key, item.get(key));
        }
        return o;
    }

    private static JSONArray picks(List<JSONObject> items, String... keys) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.add(pick(item, keys));
        }
        return list;
    }

    private static int intParam(Request r, String name, int otherwise) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** An ordered JSON object of key, value pairs. */
    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
