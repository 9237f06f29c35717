/*
 * Process-wide registry, created lazily, that holds one listener for each callback interface
 * below. A screen registers itself through a setter, and other code calls it through the matching
 * public field. Each slot holds at most one listener, so a later setter call replaces the earlier
 * one, and passing null clears it.
 */
package com.community.cpstream.community.callback;

import com.community.cpstream.community.bean.ProductInfo;

import java.util.List;

public class 	AppCallBack {
	
	/**
	 * Public and static, so it can also be read or replaced directly and not only through
	 * getInstance.
	 */
	public static AppCallBack appCallBack = null;

	/**
	 * Every slot starts null and stays null until its setter is called, so callers must check for
	 * null before invoking a listener.
	 */
	public StopRefreshListener stopRefreshListener=null;
	public ShopCartRefreshListener shopCartRefreshListener=null;
	public ChoiceAreaListener choiceAreaListener=null;
	public OrderListRefreshListener orderListRefreshListener=null;
	public OrderPayListRefreshListener orderPayListRefreshListener=null;
	public OrderRecListRefreshListener orderRecListRefreshListener=null;
	public CreateFriendGroupListener createFriendGroupListener=null;
	public GoShopListener goShopListener=null;
	
	public interface StopRefreshListener {
		public void stopPull();
	}
	public interface ShopCartRefreshListener{		
		public void dataRefresh(List<ProductInfo> list);
	}

	public interface ChoiceAreaListener{
		public void getArea(String province,String city);
	}
	/**
	 * The three listRefresh interfaces are separate types, so one class that implements all three
	 * with a single listRefresh method can be registered in all three slots.
	 */
	public interface OrderListRefreshListener{
		public void listRefresh();
	}
	public interface OrderPayListRefreshListener{
		public void listRefresh();
	}
	public interface OrderRecListRefreshListener{
		public void listRefresh();
	}
	public interface CreateFriendGroupListener{
		public void groupRefresh();
	}
	public interface GoShopListener{
		public void goShop();
	}


	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static AppCallBack getInstance(){
		if(appCallBack==null){
			
			appCallBack = new AppCallBack();
		}
		return appCallBack;
	}
	
	public void setStopRefreshListener(StopRefreshListener listener){
		this.stopRefreshListener=listener;
	}

	public void setShopCartRefreshListener (ShopCartRefreshListener listener){
		this.shopCartRefreshListener=listener;
	}

	public void setChoiceAreaListener(ChoiceAreaListener listener){
		this.choiceAreaListener=listener;
	}

	public void setOrderListRefreshListener(OrderListRefreshListener listener){
		this.orderListRefreshListener=listener;
	}
	public void setOrderPayListRefreshListener(OrderPayListRefreshListener listener){
		this.orderPayListRefreshListener=listener;
	}
	public void setOrderRecListRefreshListener(OrderRecListRefreshListener listener){
		this.orderRecListRefreshListener=listener;
	}
	public void setCreateFriendGroupListener(CreateFriendGroupListener listener){
		this.createFriendGroupListener=listener;
	}
	public void setGoShopListener(GoShopListener listener){
		this.goShopListener=listener;
	}
}
