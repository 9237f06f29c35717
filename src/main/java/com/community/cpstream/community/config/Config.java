/*
 * Global integer constants for request codes, page size, password, address and business type
 * flags, order status codes, order list types and sign-in or check-in flags.
 */
package com.community.cpstream.community.config;

/**
 * 全局配置信息
 *
 */
public class Config {
	/**
	 * 请求码
	 */
	public final static int TAKE_PICTURE = 0;
	/**
	 * Equal to HTTP_REQUEST_STATUS below; these constants come from separate groups and are not
	 * meant to be compared with each other.
	 */
	public final static int RESULT_LOAD_IMAGE = 1;
		
	public static final int HTTP_REQUEST_STATUS = 1;
		
	/**
	 * 每次网络请求的数据量
	 */
	public static final int PAGE_NUMBER = 10;
	
	
	/**
	 * 忘记密码标识符
	 */
	public static final int FORGET_PASSWORD_FLAG = 1;
	public static final int EDIT_PASSWORD_FLAG = 2;

	/**
	 * Values for the business type, as the inline comments name them.
	 */
	public static final int BUSINESS_TYPE_ONE = 1;	//超市
	public static final int BUSINESS_TYPE_TWO = 2;	//便利店
	
	/**
	 * 地址标识符
	 */
	public static final int ADDR_EDIT_FLAG = 2;
	/**
	 * NEW is 1 and EDIT is 2, so both flags are set and never 0.
	 */
	public static final int ADDR_NEW_FLAG = 1;

	/**
	 * 订单状态
	 */
	public static final int ORDER_STATUS_ALL_FLAG = 1; //全部订单
	/**
	 * ALL_FLAG and SEND_FLAG both equal 1, so they cannot both be case labels in one switch, and a
	 * status of 1 alone does not tell them apart.
	 */
	public static final int ORDER_STATUS_FINISH_FLAG = 2; //完成
	public static final int ORDER_STATUS_SEND_FLAG = 1; //配送中
	public static final int ORDER_STATUS_REC_FLAG = 0; //待收货
	public static final int ORDER_STATUS_PAY_FLAG = 5; //待支付
	public static final int ORDER_STATUS_CANCEL_FLAG = 4; //取消

	/**
	 * 列表标识符
	 */
	public static final int SHOP_ORDER_LIST_FLAG = 0;  //电商订单列表标识符
	public static final int SERVICE_ORDER_LIST_FLAG = 1;  //便民服务订单列表标识符

	/**
	 * 签到，打卡标识
	 */
	public final static int ACTIVITY_SIGN_FLAG = 1; //签到
	public final static int ACTIVITY_MARK_FLAG = 0; //打卡


}
