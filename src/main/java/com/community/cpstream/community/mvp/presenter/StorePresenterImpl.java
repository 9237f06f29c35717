/*
 * Passes a store-details request to a StoreModeImpl created in the constructor, along with the
 * StoreView that the model reports the loaded store to.
 */
package com.community.cpstream.community.mvp.presenter;

import com.community.cpstream.community.mvp.model.StoreModeImpl;
import com.community.cpstream.community.mvp.model.StoreModel;
import com.community.cpstream.community.mvp.view.StoreView;

public class StorePresenterImpl  implements StorePresenter {
    StoreView  storeView ;
    StoreModel storeModel ;

    public StorePresenterImpl(StoreView  storeView){
        this.storeView = storeView ;
        storeModel = new StoreModeImpl() ;
    }

    @Override
    public void getStoreInfo(String bId) {
        // The bId is passed through with no checking.
        storeModel.getStoreInfo(bId,storeView);

    }
}
