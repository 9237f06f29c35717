/*
 * Holds one featured entry on the home page; its type decides whether shopId or adId is the one to
 * follow. bg and color are display data for the list that opens from it.
 */
package com.community.cpstream.community.bean;

import java.io.Serializable;

/**
 * 首页的社区精选；type 为 1 时推荐的是门店（shopId），否则是一组商品（adId）。
 */
public class ChoiceInfo implements Serializable {

	/**
	 * A fixed value of 1 keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An unset entry reads 0 and falls into the goods branch. Only exactly 1 selects the shop.
	 */
	private int type;	//1 门店，其他 商品
	/**
	 * Only one of shopId and adId matters for a given type, so the other may be null.
	 */
	private String shopId;	//门店ID
	private String adId;	//精选ID
	private String title;	//标题
	private String content;	//描述
	private String img;	//图片
	private String bg;	//商品列表的头图
	/**
	 * Color text such as #ffffff. The caller must parse it, for example with Color.parseColor,
	 * which throws on malformed text.
	 */
	private String color;	//背景色，如 #ffffff

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
