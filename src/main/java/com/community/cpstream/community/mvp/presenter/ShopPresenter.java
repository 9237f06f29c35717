package com.community.cpstream.community.mvp.presenter;

public interface ShopPresenter {
    void getHomeInfo(String userId);

    void getSort(String tag);

    void getHotCakes(String userId);
}
