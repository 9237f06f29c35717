/*
 * Contract for loading one business's details by id into a StoreView.
 */
package com.community.cpstream.community.mvp.model;

import com.community.cpstream.community.mvp.view.StoreView;

public interface StoreModel {
    void getStoreInfo(String businessId,StoreView storeView);
}
