/*
 * Callbacks for the cart screen: progress, messages, the loaded list of cart entries, a signal
 * that an entry was deleted, and success or failure.
 */
package com.community.cpstream.community.mvp.view;

import com.community.cpstream.community.bean.TrolleyInfo;

import java.util.List;

public interface ShopCartView {

    public void showProgress();
    public void dismissProgress();
    public  void  showMsg(String msg);
    public void onSuccess();
    public void  getList(List<TrolleyInfo> trolleyInfos);

    void deleProduct();

    public void onFailure();
}
