/*
 * Passes cart-list and delete requests to a TrolleyModelImpl that the constructor creates, handing
 * it the ShopCartView so the model can call the screen back with the list or the delete outcome.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.mvp.model.TrolleyModel;
import com.community.cpstream.community.mvp.model.TrolleyModelImpl;
import com.community.cpstream.community.mvp.view.ShopCartView;

public class ShopCartPresenterImpl implements ShopCartPresenter {
    ShopCartView shopCartView;
    TrolleyModel trolleyModel ;

    /**
     * Each presenter builds its own model instance, so the model is not shared with other
     * presenters.
     */
    public ShopCartPresenterImpl( ShopCartView shopCartView ){
        this.shopCartView=shopCartView ;
        trolleyModel=new TrolleyModelImpl() ;
    }

    @Override
    public void getCartList(String userId) {
        trolleyModel.getCartList(userId,shopCartView);

    }

    @Override
    public void deleProduct(String cartId) {
        // The cart entry is identified only by cartId; the user is not passed for deletion.
        trolleyModel.deleProduct(cartId,shopCartView);
    }
}
