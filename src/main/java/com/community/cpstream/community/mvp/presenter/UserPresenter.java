/*
 * Account operations: registration, login, sending a code to a phone with a countdown helper,
 * sign-in by user id, and fetching saved addresses.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.util.CountDownUtil;

public interface UserPresenter {
    void register(String phone, String pwd, String code);

    void login(String account, String pwd,String token);

    void sendCode(String phone, CountDownUtil time);

    void signIn(String userId);

    void getAddressList(String userId);
}
