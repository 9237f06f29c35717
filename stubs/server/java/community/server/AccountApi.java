// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Accounts: verification codes, sign-up, sign-in, password reset and the user's own data. The app
 * names a user by userId in later calls; a code of type "1" (password reset, bookings) is kept apart
 * from one asked without a type (sign-up).
 */
public class AccountApi implements Api {

    private static final String PHONE = "1\\d{10}";

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) {
        this.store = store;
        routes.put("app/getSerCode", this::getSerCode);
        routes.put("app/register", this::signUp);
        routes.put("app/login", this::login);
        routes.put("app/ResetPass", this::resetPass);
        routes.put("app/getUserInfo", this::getUserInfo);
    }

    /** The user as the app's UserInfo reads it (no password). */
    public static JSONObject userInfo(Store store, JSONObject user) {
        JSONObject community = store.find("communities", "commId", user.getString("communityId"));
        int coupons = 0;
        for (JSONObject coupon : store.findAll("coupons", "userId", user.getString("userId"))) {
            if (ShopApi.couponStatus(coupon) == 1) {
                coupons++;
            }
        }
        JSONObject info = new JSONObject(true);
        info.put("userId", user.getString("userId"));
        info.put("phone", user.getString("phone"));
        info.put("nick", user.getString("nick"));
        info.put("head", user.getString("head"));
        info.put("sex", user.getString("sex"));
        info.put("sum", user.getBigDecimal("sum").setScale(2, RoundingMode.HALF_UP).toPlainString());
        info.put("integral", user.getString("integral"));
        info.put("coupon", coupons);
        info.put("communityId", community == null ? "0" : community.getString("commId"));
        info.put("choiceCommunityId", community == null ? "0" : community.getString("commId"));
        info.put("communityName", community == null ? "" : community.getString("commName"));
        info.put("communityAddress", community == null ? "" : community.getString("address"));
        return info;
    }

    /** phone, type ("1" for a password reset or a booking, none for sign-up). */
    private JSONObject getSerCode(Request request) {
        String phone = request.param("phone");
        String type = request.param("type").isEmpty() ? "0" : request.param("type");
        if (!phone.matches(PHONE)) {
            return Handler.fail("请输入正确的电话号码");
        }
        if (type.equals("0") && store.find("users", "phone", phone) != null) {
            return Handler.fail("该手机号已注册");
        }
        // The code stays on the server, which checks it in the request that uses it. No text message
        // goes out from here: the backend's log stands in for it.
        System.out.println("短信 " + phone + "：验证码 " + store.makeCode(phone, type));
        return Handler.ok("验证码已发送", null);
    }

    /** phone, password, code. */
    private JSONObject signUp(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        if (!phone.matches(PHONE)) {
            return Handler.fail("请输入正确的电话号码");
        }
        if (password.length() < 6) {
            return Handler.fail("密码不能少于六位数");
        }
        if (store.find("users", "phone", phone) != null) {
            return Handler.fail("该手机号已注册");
        }
        if (!store.useCode(phone, "0", request.param("code"))) {
            return Handler.fail("验证码有误");
        }
        JSONObject user = new JSONObject(true);
        user.put("userId", store.nextId("users", "userId"));
        user.put("phone", phone);
        user.put("password", password);
        user.put("nick", "用户" + phone.substring(7));
        user.put("head", "");
        user.put("sex", "");
        user.put("sum", BigDecimal.ZERO);
        user.put("integral", 0);
        user.put("communityId", "0");
        user.put("owner", 0);
        user.put("addTime", System.currentTimeMillis());
        store.list("users").add(user);
        return Handler.ok("注册成功", userInfo(store, user));
    }

    /** phone, password, token. */
    private JSONObject login(Request request) {
        String phone = request.param("phone");
        if (phone.isEmpty()) {
            return Handler.fail("请输入手机号");
        }
        JSONObject user = store.find("users", "phone", phone);
        if (user == null) {
            return Handler.fail("该手机号未注册");
        }
        if (!user.getString("password").equals(request.param("password"))) {
            return Handler.fail("密码错误");
        }
        return Handler.ok("登录成功", userInfo(store, user));
    }

    /** phone, password (the new one), code (of type "1"). */
    private JSONObject resetPass(Request request) {
        String phone = request.param("phone");
        String password = request.param("password");
        JSONObject user = store.find("users", "phone", phone);
        if (user == null) {
            return Handler.fail("该手机号未注册");
        }
        if (password.length() < 6) {
            return Handler.fail("密码至少六位");
        }
        if (!store.useCode(phone, "1", request.param("code"))) {
            return Handler.fail("验证码有误");
        }
        user.put("password", password);
        return Handler.ok("密码重置成功，请重新登录", null);
    }

    /** userId. */
    private JSONObject getUserInfo(Request request) {
        JSONObject user = store.user(request.param("userId"));
        return Handler.ok("获取成功", userInfo(store, user));
    }
}
