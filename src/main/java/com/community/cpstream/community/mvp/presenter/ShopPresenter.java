/*
 * Shop-screen queries, each taking the current user's id.
 */
package com.community.cpstream.community.mvp.presenter;

public interface ShopPresenter {
    void getHomeInfo(String userId);

    void getSort(String userId);

    void getHotCakes(String userId);
}
