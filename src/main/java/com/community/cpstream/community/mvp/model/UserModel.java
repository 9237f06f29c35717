/*
 * Contract for account actions: register, login, sending a verification code, sign-in and the
 * delivery address list. Results go to a LoginView or a HomeView; getSerCode also takes a
 * CountDownUtil timer to start once the code is sent.
 */
package com.community.cpstream.community.mvp.model;

import com.community.cpstream.community.mvp.view.HomeView;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.CountDownUtil;

public interface UserModel {
    /**
     * 注册
     */
    void register(String phone,String password , String code,LoginView loginView);

    /**
     * 登录
     */
    void login(String userName, String password, String token, LoginView loginView);

    /**
     * 发送验证码
     */
    void getSerCode(String phone, CountDownUtil time, LoginView loginView);

    /**
     * 签到
     */
    void signIn(String userId,HomeView homeView);

    /**
     * 收货地址列表
     */
    void getAddressList(String userId,HomeView homeView);
}
