/*
 * Single request for a store's details, keyed by the bId argument.
 */
package com.community.cpstream.community.mvp.presenter;

public interface StorePresenter {
    void getStoreInfo(String bId);
}
