/*
 * Contract for loading home page data for a user and delivering it to a HomeView.
 */
package com.community.cpstream.community.mvp.model;

import com.community.cpstream.community.mvp.view.HomeView;

public interface HomeModel {
    /**
     * 获取首页的信息
     */
    void getHomeInfo(String userId,HomeView homeView);
}
