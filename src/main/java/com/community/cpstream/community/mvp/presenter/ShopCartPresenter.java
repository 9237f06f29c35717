/*
 * Cart actions a screen can request: listing a user's cart and removing one entry.
 */
package com.community.cpstream.community.mvp.presenter;

public interface ShopCartPresenter {
     void getCartList(String userId);

    void deleProduct(String cartId);
}
