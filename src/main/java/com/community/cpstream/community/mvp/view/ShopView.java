/*
 * Callbacks for the shop screen: navigation, progress, messages, and three data deliveries for the
 * shop info, the theme list and the best-selling products.
 */
package com.community.cpstream.community.mvp.view;

import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.bean.ShopInfo;

import java.util.List;

public interface ShopView {
    public  void startActivity(Class activity);
    public void showProgress();
    public void dismissProgress();
    public  void  showMsg(String msg);
    public void  getHomeInfo(ShopInfo  shopInfo);

    /**
     * Receives the result of the presenter's getSort request.
     */
    public void getThemeSort(List<ServiceInfo> serviceInfos);

    /**
     * Receives the result of the presenter's getHotCakes request.
     */
    public void getHotCakes(List<ProductInfo> products);
}
