/*
 * Contract for the shopping cart: listing a user's items and deleting one item by its cart id,
 * both reporting to a ShopCartView.
 */
package com.community.cpstream.community.mvp.model;

import com.community.cpstream.community.mvp.view.ShopCartView;

public interface TrolleyModel {
    void getCartList(String userId,ShopCartView shopCartView);

    /**
     * 删除商品
     */
    void deleProduct(String cartId,ShopCartView shopCartView);
}
