/*
 * Contract for the flash-sale pages: home data, hot products and product categories, each
 * requested for a user and delivered to a ShopView.
 */
package com.community.cpstream.community.mvp.model;

import com.community.cpstream.community.mvp.view.ShopView;

public interface ShopModel {
    void getHomeInfo(String userId,ShopView shopView);

    /**
     * 爆款上架 获取商品
     */
    void getSellHotLlist(String userId,ShopView shopView);

    /**
     * 闪购首页 商品分类
     */
    void getThemeSort(String userId,ShopView shopView);
}
