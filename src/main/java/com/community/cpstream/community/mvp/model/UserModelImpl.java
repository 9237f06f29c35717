/*
 * Implements the account flows on top of HTTP requests and reports to login and home views. Most
 * public flow methods show progress, call a request helper (onRegister, onLogin, getCode or the
 * two-argument signIn) that builds RequestParams and posts through HttpUtil with the context
 * field, then in the callback check isSuccess and read msg or data. Successful register and login
 * store the parsed UserInfo in CommunityApplication before navigating; the other models read the
 * user id from there. getAddressList posts directly and shows no progress.
 */
package com.community.cpstream.community.mvp.model;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.activity.SearchCommActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.view.HomeView;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.util.CountDownUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class UserModelImpl extends BaseModel implements UserModel {
    Activity context;

    /**
     * Stores the activity that the request helpers pass to HttpUtil.getInstance.
     */
    public void UserModel(Activity context) {
        this.context = context;
    }

    @Override
    public void register(String phone, String password, String code, final LoginView loginView) {
        loginView.showProgress();
        onRegister(phone, password, code, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("注册", responseInfo.result);
                // On success the data object becomes the current UserInfo and the main screen is
                // opened; on a non-success status progress is dismissed instead.
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    UserInfo userInfo = JSON.parseObject(jsonObject.getJSONObject("data").toString(), UserInfo.class);
                    // The user is stored before navigation so the next screen and the other models
                    // can read the user id.
                    CommunityApplication.getInstance().setUserInfo(userInfo);

                    loginView.startActivity(MainActivity.class);
                } else {
                    loginView.dismissProgress();
                }
                // The server's msg is shown for both outcomes, for example the reason a
                // registration was refused.
                loginView.showMsg(resultMsg(responseInfo.result));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loginView.dismissProgress();
                loginView.showMsg("请检查网络连接");
            }
        });
    }

    @Override
    public void login(String userName, String password, String token, final LoginView loginView) {
        // An empty phone or password is rejected locally with a message and no request; the phone
        // is checked first, so with both empty only the phone message appears.
        if (TextUtils.isEmpty(userName)) {
            loginView.showMsg("请输入手机号");
        } else {
            if (TextUtils.isEmpty(password)) {
                loginView.showMsg("密码不能为空");
            } else {
                loginView.showProgress();
                // Only reached when both fields are non-empty; progress is shown just before the
                // request.
                onLogin(userName, password, token, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("登录", responseInfo.result);
                        if (isSuccess(responseInfo.result)) {
                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                            UserInfo userInfo = JSON.parseObject(jsonObject.getJSONObject("data").toString(), UserInfo.class);
                            CommunityApplication.getInstance().setUserInfo(userInfo);
                            // Only when choiceCommunityId is "0" and communityName is empty does
                            // the user go to SearchCommActivity; "0" with a non-empty name still
                            // opens MainActivity.
                            if (userInfo.getChoiceCommunityId().equals("0")&&TextUtils.isEmpty(userInfo.getCommunityName())){
                                loginView.startActivity(SearchCommActivity.class);
                            }else {
                                loginView.startActivity(MainActivity.class);
                            }
                        } else {
                            loginView.dismissProgress();
                            // On a non-success status the server's msg is shown; the success path
                            // shows no message.
                            loginView.showMsg(resultMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Shows the failure string supplied by the HTTP library instead of a fixed
                        // network message.
                        loginView.showMsg(s);
                        loginView.dismissProgress();
                    }
                });
            }
        }
    }

    /**
     * 获取验证码
     */
    @Override
    public void getSerCode(final String phone, final CountDownUtil time, final LoginView loginView) {
        // Progress is shown before validation, so each rejecting branch dismisses it again.
        loginView.showProgress();
        if (TextUtils.isEmpty(phone)) {
            loginView.showMsg("请输入手机号");
            loginView.dismissProgress();
        } else if (!CommonUtil.isMobileNumber(phone)) {
            loginView.showMsg("请输入正确的电话号码");
            loginView.dismissProgress();
        } else {
            getCode(phone, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("发送验证码", responseInfo.result);
                    if (isSuccess(responseInfo.result)) {
                        // The countdown timer starts only when the server reports the code as
                        // sent.
                        time.start();
                    }
                    // The server's msg is shown whether or not sending succeeded.
                    loginView.showMsg(resultMsg(responseInfo.result));
                    loginView.dismissProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loginView.dismissProgress();
                    loginView.showMsg("请检查网络连接");
                }
            });
        }
    }

    @Override
    public void signIn(String userId, final HomeView homeView) {
        homeView.showProgress();
        // Calls the two-argument signIn overload, chosen by the callback argument, which performs
        // the post.
        signIn(userId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("签到", responseInfo.result);
                // The view gets onSuccess or onFailure by status and the server's msg either way;
                // a network failure also calls onFailure.
                if (isSuccess(responseInfo.result)) {
                    homeView.onSuccess();
                } else {
                    homeView.onFailure();
                }
                homeView.showMsg(resultMsg(responseInfo.result));
                homeView.dismissProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                homeView.onFailure();
                homeView.dismissProgress();
                homeView.showMsg("请检查网络连接");
            }
        });
    }

    /**
     * 地址管理列表
     */
    @Override
    public void getAddressList(String userId, final HomeView homeView) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("page", "");

        // No progress is shown, and the view hears from this call only when the status check
        // passes.
        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/AddressList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("收货地址列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // Each element of the data array becomes one AddressInfo in the list given to
                    // the view.
                    List<AddressInfo> list = JSON.parseArray(jsonObject.getJSONArray("data").toString(), AddressInfo.class);
                    homeView.getAddressList(list);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 注册 接口
     */
    public void onRegister(String phone, String password, String code, RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        // phone travels as a query parameter while password and code go in the request body.
        params.addQueryStringParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("code", code);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/register", params, requestCallBack);
    }

    /**
     * 登录接口
     */
    public void onLogin(String phone, String password, String token, RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        // As in registration, password is a body parameter; phone and token are query parameters.
        params.addQueryStringParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addQueryStringParameter("token", token);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/login", params, requestCallBack);
    }

    /**
     * 验证码 接口
     */
    public void getCode(String phone, RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/getSerCode", params, requestCallBack);
        // Logs the query parameters after the post has been issued.
        logMsg("验证码参数传入", params.getQueryStringParams());
    }

    /**
     * 签到
     */
    public void signIn(String userId, RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        // Sends userId as the only query parameter; the flow method's callback interprets the
        // result.
        params.addQueryStringParameter("userId", userId);

        HttpUtil.getInstance(context).post("http://app.community.example:8080/community/app/signIn", params, requestCallBack);
    }
}
