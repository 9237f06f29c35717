/*
 * Routes the shop screen's three queries to a ShopModelImpl created in the constructor, passing
 * the ShopView each time so the model reports back to the screen. The presenter holds no other
 * state.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.mvp.model.ShopModel;
import com.community.cpstream.community.mvp.model.ShopModelImpl;
import com.community.cpstream.community.mvp.view.ShopView;

public class ShopPresenterImpl implements ShopPresenter {
    ShopView shopView;
    ShopModel shopModel;

    public ShopPresenterImpl(ShopView shopView) {
        this.shopView = shopView;
        shopModel=new ShopModelImpl() ;
    }

    @Override
    public void getHomeInfo(String userId) {
        shopModel.getHomeInfo(userId,shopView);
    }

    /**
     * Method names differ between layers: getSort calls the model's getThemeSort, and getHotCakes
     * calls getSellHotLlist, so a search by name on one layer will not find the other.
     */
    @Override
    public void getSort(String userId) {
      shopModel.getThemeSort(userId,shopView);
    }

    @Override
    public void getHotCakes(String userId) {
        shopModel.getSellHotLlist(userId,shopView);
    }
}
