/*
 * Carries every product attribute that the detail, cart, order and points-exchange views use, in
 * one flat record with getters and setters. Some ids, such as cartId, orderId, recId and scoreId,
 * apply only in some of these views and stay null otherwise. The image list, the spec list and the
 * nested ActiDescription travel with the product when it is serialized. No field is derived from
 * another, so every value is exactly what was set.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品；在各界面之间放进 Bundle 传递，购物车和下单时也用它带数量、规格和选中状态。
 */
public class ProductInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String productId;	//商品ID
	private String priceId;	//规格价格ID
	private String businessId;	//商家ID
	/**
	 * cartId, orderId and recId each identify the product in a different place. One object may
	 * carry several of them at once.
	 */
	private String cartId;	//购物车ID
	private String orderId;	//订单号
	private String recId;	//订单商品记录ID
	private String scoreId;	//积分兑换ID
	private String name;	//名称
	private String icon;	//图标
	private String introduction;	//图文详情
	private String memo;	//简介
	private String goodsParam;	//所选规格
	/**
	 * price, oldPrice and seckillPrice are separate doubles. This class never chooses among them,
	 * so each view decides which one to charge or show.
	 */
	private double price;	//价格
	private double oldPrice;	//原价
	private double seckillPrice;	//秒杀价
	/**
	 * Points needed for exchange, used with scoreId. An unset value reads 0.
	 */
	private int integral;	//兑换所需积分
	/**
	 * num is the quantity being bought and number is the stock. Nothing here keeps num at or below
	 * number, so num 5 with number 3 is stored as is.
	 */
	private int num;	//购买数量
	private int number;	//库存
	private float star;	//评分
	/**
	 * An unset value reads 0, which counts as not collected.
	 */
	private int isCollect;	//1 已收藏
	/**
	 * Only 2 marks a timed discount; 0 and 1 do not.
	 */
	private int isDiscount;	//2 限时折扣
	/**
	 * An unset value reads 0, which means not started.
	 */
	private int started;	//1 已开始
	/**
	 * Stored once as given and never counted down here, so it is accurate only at the moment it
	 * was set.
	 */
	private long timeStamp;	//剩余毫秒
	/**
	 * Reuses AdInfo for each picture, so each url is an image address. The list is null until set.
	 */
	private List<AdInfo> imgs;	//图片
	private List<TypeInfo> type;	//规格
	/**
	 * Null until set. It reaches the offer names through getFullcutList.
	 */
	private ActiDescription actiDescription;	//商家活动
	/**
	 * Defaults to false, so a product starts unselected in the cart.
	 */
	private boolean isChecked;	//购物车中是否选中

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getGoodsParam() {
		return goodsParam;
	}

	public void setGoodsParam(String goodsParam) {
		this.goodsParam = goodsParam;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public double getSeckillPrice() {
		return seckillPrice;
	}

	public void setSeckillPrice(double seckillPrice) {
		this.seckillPrice = seckillPrice;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(int isDiscount) {
		this.isDiscount = isDiscount;
	}

	public int getStarted() {
		return started;
	}

	public void setStarted(int started) {
		this.started = started;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public List<AdInfo> getImgs() {
		return imgs;
	}

	public void setImgs(List<AdInfo> imgs) {
		this.imgs = imgs;
	}

	public List<TypeInfo> getType() {
		return type;
	}

	public void setType(List<TypeInfo> type) {
		this.type = type;
	}

	public ActiDescription getActiDescription() {
		return actiDescription;
	}

	public void setActiDescription(ActiDescription actiDescription) {
		this.actiDescription = actiDescription;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * 商品所属商家的活动。
	 */
	public static class ActiDescription implements Serializable {

		/**
		 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;

		private List<BusinessActiviInfo> fullcutList;	//满减活动

		public List<BusinessActiviInfo> getFullcutList() {
			return fullcutList;
		}

		public void setFullcutList(List<BusinessActiviInfo> fullcutList) {
			this.fullcutList = fullcutList;
		}
	}
}
