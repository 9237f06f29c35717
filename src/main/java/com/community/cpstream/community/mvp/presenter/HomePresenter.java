/*
 * Home-screen requests that take a user id, a message id or nothing.
 */
package com.community.cpstream.community.mvp.presenter;

public interface HomePresenter {
     void getHomeInfo(String userId);

    void getSystemMsg();

    void getSystemMsgList(String msgId);
}
