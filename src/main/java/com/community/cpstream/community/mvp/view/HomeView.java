/*
 * Callbacks a home screen implements: navigation, a progress indicator, message display, delivery
 * of HomeInfo and of address lists, and plain success and failure signals with no payload.
 */
package com.community.cpstream.community.mvp.view;

import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.bean.HomeInfo;

import java.util.List;

public interface HomeView  {
    public  void startActivity(Class activity);
    public void showProgress();
    public void dismissProgress();
    public  void  showMsg(String msg);
    public void  getHomeInfo(HomeInfo  homeInfo);
    public void onSuccess();

    void getAddressList(List<AddressInfo> addresses);

    public void onFailure();
}
