/*
 * Callbacks for a store screen: navigation, progress, messages, and delivery of the loaded
 * BusinessInfo.
 */
package com.community.cpstream.community.mvp.view;

import com.community.cpstream.community.bean.BusinessInfo;

public interface StoreView {
    public  void startActivity(Class activity);
    public void showProgress();
    public void dismissProgress();
    public  void  showMsg(String msg);

    void getStoreInfo(BusinessInfo businessInfo);

}
