/*
 * Holds the server addresses the app sends HTTP requests to, as public static final String
 * constants with no methods or state to call. The chat-related endpoints are built as IP_IM +
 * PATH_IM + route name. The endpoints after them append a route name to IP. The final group writes
 * each full URL out as one literal. The host and port appear separately in IP_IM, in IP and in
 * every one of those literals, so moving to another server means editing each of them. Every value
 * is a compile-time constant expression, which Java inlines into the classes that read it, so
 * those classes must be recompiled to pick up an edited address.
 */
package com.community.cpstream.community.config;

/**
 * 
 * 描述:http请求配置文件
 */
public class HttpConfig {
	//im服务地址
	public static final String IP_IM = "http://server.example:8080/community/";
	
	/**
	 * Ends with a slash, because IP_IM also ends with one and route names are appended with no
	 * separator between the pieces; dropping either slash would merge two path segments into one.
	 */
	public static final String PATH_IM = "im/";

	/**
	 * Ends with a slash, like PATH_IM, so that a route name can be appended to it directly.
	 */
	public static final String PATH_ZONE = "zone/";

	public static final String ADD_FRIENDS = IP_IM + PATH_IM + "addFriends";

	/**
	 * The trailing literal is the exact path segment sent to the server, and the constant name is
	 * only a Java identifier. Renaming the constant leaves requests unchanged, while editing the
	 * literal changes the URL that is requested.
	 */
	public static final String DELE_FRIENDS = IP_IM + PATH_IM + "deleFriends";

	/**
	 * Only the address lives here; the HTTP method, parameters and response handling for this and
	 * every other endpoint are chosen by whichever caller reads the constant.
	 */
	public static final String AGREED_ADD_GROUP_APPLY = IP_IM + PATH_IM + "agreedAddGroupApply";

	/**
	 * Same IP_IM + PATH_IM + route pattern as the constants around it, so it resolves to
	 * ".../community/im/createGroup".
	 */
	public static final String CREATE_GROUP = IP_IM + PATH_IM + "createGroup";

	public static final String EDIT_FRIEND_GROUP = IP_IM + PATH_IM + "editFriendGroup";

	public static final String INVITE_ADD_GROUP = IP_IM + PATH_IM + "inviteAddGroup";

	public static final String DELE_FRIEND_GROUP = IP_IM + PATH_IM + "deleFriendGroup";

	public static final String AWAY_GROUP = IP_IM + PATH_IM + "awayGroup";

	public static final String SET_GROUP_INVALID = IP_IM + PATH_IM + "setGroupInvalid";

	public static final String APPLY_ADD_GROUP = IP_IM + PATH_IM + "applyAddGroup";

	public static final String GET_FRIENDS = IP_IM + PATH_IM + "getFriends";

	public static final String GET_GROUP_LIST = IP_IM + PATH_IM + "getGroupList";

	/**
	 * Resolves to ".../community/im/getGroupMember". The route names keep the server's mixed case
	 * exactly, and changing the case would produce a different path string.
	 */
	public static final String GET_GROUP_MEMBER = IP_IM + PATH_IM + "getGroupMember";

	public static final String CREATE_FRIEND_GROUP = IP_IM + PATH_IM + "createFriendGroup";

	public static final String SEARCH_GROUP = IP_IM + PATH_IM + "searchGroup";

	/**
	 * Resolves to ".../community/im/searchUser". Nothing in this class encodes query text, so a
	 * caller adding search terms to this URL must build and encode them itself.
	 */
	public static final String SEARCH_USER = IP_IM + PATH_IM + "searchUser";

	public static final String GET_GROUP_INFO = IP_IM + PATH_IM + "getGroupInfo";

	public static final String APPLY_ADD_FRIENDS = IP_IM + PATH_IM + "applyAddFriends";

	public static final String HANDING_INVITE_MSG = IP_IM + PATH_IM + "handingInviteMsg";

	public static final String GET_USER_IS_FRIEND = IP_IM + PATH_IM + "getUserIsFriend";

	/**
	 * Last address built from IP_IM and PATH_IM. The constants after it append route names
	 * straight to IP, whose value already carries the "app/" segment, so that group needs no
	 * separate path constant.
	 */
	public static final String MY_CREATE_GROUP_LIST = IP_IM + PATH_IM + "myCreateGroupList";
	//街坊服务地址
	public static final String IP = "http://server.example:8080/community/app/";
	//注册
	public static final String REGISTER = IP + "register";
	//登录
	public static final String LOGIN = IP + "login";
	//重置密码
	public static final String RESET_PASS = IP + "ResetPass";
	//获取用户信息
	public static final String GET_USER_INFO = IP + "getUserInfo";
	//签到
	public static final String SIGN_IN = IP+ "signIn";
	//房屋查询
	public static final String LOCATION_COMM = IP + "locationComm" ;
	//城市列表
	public static final String CITY_LIST = IP + "cityList" ;
	//查询所有小区
	public static final String SEARCH_COMMUNITY = IP + "SearchCommunity" ;
	//选择小区
	public static final String CHOICE_COMMUNITY = IP + "choiceCommunity" ;
	//我的小区
	public static final String MY_COMMUNITY = IP + "myCommunity" ;
	//活动
	public static final String ACTIVITY = IP + "Activity" ;
	//查看余额
	public static final String BALANCE = IP + "Balance" ;
	//余额支付
	public static final String PAY_BY_BALANCE = IP + "payByBalance" ;
	//商家列表
	public static final String BUSINESS_LIST = IP + "BusinessList" ;
	//商家详情
	public static final String BUSINESS_DETAIL = IP + "BusinessDetail" ;
	//商家评论列表
	public static final String BUSINESS_COMMENT_LIST = IP + "BusinessCommentList" ;
	//搜索商家
	public static final String SEARCH_BUSINESS = IP + "SearchBusiness" ;
	//申请商家
	public static final String APPLY_BUSINESS = IP + "ApplyBusiness" ;
	//生成订单
	public static final String CREATE_ORDER = IP + "CreateOrder";
	//商品搜索
	public static final String SEARCH_PRODUCT = IP + "SearchProduct";
	//轮播图接口
	public static final String HOME_INFO = IP + "HomeInfo";
	//公共服务列表
	public static final String PUBLIC_SERVICE_LIST = IP + "PublicServiceList";
	//收货地址列表
	public static final String ADDRESS_LIST = IP + "AddressList";
	//小编推荐
	public static final String HOT_CAKES = IP + "HotCakes";
	//全部分类
	public static final String PRODUCT_SORT = IP + "ProductSort";
	//加入购物车
	public static final String  ADD_TO_CART = IP + "AddToCart";
	//收藏
	public static final String COLLECT = IP + "Collect";
	//优惠卷列表
	public static final String COUPON_LIST = IP + "CouponList";
	//订单列表
	public static final String ORDER_LIST = IP + "OrderList";
	//订单物流
	public static final String ORDER_LOGISTICS = IP + "orderLogistics";
	//添加评价
	public static final String TO_ADD_JUDGE = IP + "toAddJudge";
	//话费充值记录
	public static final String RECHARGE_RECORD = IP + "RechargeRecord";
	//账单查询
	public static final String BILL_LIST = IP + "BillList";
	//商品列表
	public static final String PRODUCT_LIST = IP + "ProductList";
	//购物车
	public static final String SHOPING_CART = IP + "ShopingCart";
	//获取手机验证码
	public static final String GET_SER_CODE = IP + "getSerCode" ;
	//用户信息修改
	public static final String EDIT_USER_INFO = IP + "editUserInfo" ;
	//添加地址
	public static final String ADDED_ADDRESS = IP + "AddedAddress" ;
	//修改默认地址
	public static final String DEFAUL_ADDRESS = IP + "DefaulAddress" ;
	//修改添加任意一个地址
	public static final String EDIT_ADDRESS = IP + "EditAddress" ;
	//删除地址
	public static final String DELE_ADDRESS = IP + "DeleAddress" ;
	//物业联系电话获取
	public static final String CALL_RROPERTY = IP + "CallRroperty" ;
	//家政物管
	public static final String HOUSE_KEEPER = IP + "HouseKeeper" ;
	//家政商店列表
	public static final String KEEPER_BUSINESS_LIST = IP + "KeeperBusinessList";
	//意见反馈
	public static final String OPINION = IP + "Opinion";
	//个人邮箱
	public static final String PERSONAL_EMAIL = IP + "PersonalEmail";
	//关于我们
	public static final String ABOUT_US = IP + "aboutUs";
	//版本更新
	public static final String UPDATE_VER = IP + "updateVer";
	//协议地址
	public static final String QUERY_URL = IP + "queryURL";
	//商品评论列表
	public static final String PRODUCT_COMMENT_LIST = IP + "productCommentList";
	//商品详情
	public static final String PRODUCT_DETAIL = IP + "ProductDetail";
	//服务订单
	public static final String SERVICE_ORDER = IP + "serviceOrder";
	//服务订单详情
	public static final String SERVICE_ORDER_DETAIL = IP + "serviceOrderDetail";
	//系统消息列表
	public static final String SYSTEM_MSG_LIST = IP + "systemMsgList" ;
	//系统信息详情
	public static final String SYSTEM_MSG_DETAIL = IP + "systemMsgDetail" ;
	//系统信息删除
	public static final String SYSTEM_MSG_DELETE = IP + "delMsg" ;
	//限时抢购
	public static final String SECKILL_LIST = IP +"SeckillList" ;
	//限时排序
	public static final String SECKILL_SORT_LIST = IP + "SeckillSortList" ;
	//默认地址
	public static final String DEFAULT_ADDRESS = IP + "defaultAddress" ;
	//获取订单信息
	public static final String ORDER_DETAIL = IP + "orderDetail" ;
	//获取发布公告
	public static final String BULLETIN = IP + "Bulletin" ;
	//身份认证
	public static final String AUTHENTI_CATION = IP + "authentication" ;
	//撤销核实信息
	public static final String CANCEL_AUTH = IP + "cancelAuth" ;
	//邮箱修改
	public static final String JAVA_MAIL = IP + "javaMail" ;
	//余额账单
	public static final String BALANCEBILL = IP + "balanceBill" ;
	//修改购物车单品数量
	public static final String EIDTCAR = IP + "editCart" ;
	//查询区域
	public static final String QUERY_AREA = IP + "queryArea" ;
	//查询商品底价
	public static final String QUERY_GOODS_PRICE = IP + "queryGoodsPrice" ;
	//选择商品列表
	public static final String CHOICE_GOODS_LIST = IP + "choiceGoodsList" ;
	//维修类型
	public static final String SERVICING_TYPE = IP + "servicingType" ;
	//积分规则
	public static final String INTEGRARULE = IP + "IntegralRule" ;
	//积分
	public static final String INTEGRATION = IP + "integration" ;
	//积分记录
	public static final String INTEGRAL_RECORD = IP + "IntegralRecord" ;
	//提交积分兑换
	public static final String EX_INTEGRAL = IP + "ExIntegral" ;
	//查询商品列表
	public static final String QUERY_GOODS_LIST = IP + "queryGoodsList" ;
	//活动列表
	public static final String ACTIVITY_LIST = IP + "ActivityList" ;
	//活动报名
	public static final String ACTIVITY_ENTER_NAME = IP + "ActivityEnterName" ;
	//修改订单状态
	public static final String CHANGE_ORDER_STATUS = IP + "ChangeOrderStatus" ;
	//通行证
	public static final String VISTOR_PASS = IP + "VistorPass";
	//删除通行证
	public static final String DEL_VISTOR_PASS = IP + "delVistorPass";
	//通行证列表
	public static final String VISTOR_PASS_LIST = IP + "VistorPassList";
	//访客
	public static final String VISTOR = IP + "Vistor";
	//物业管家
	public static final String RROPERTY_KEEPER = IP + "RropertyKeeper";
	//物业维修
	public static final String RROPERTY_REPAIR = IP + "RropertyRepair";
	/** 积分兑换订单 */
	public static final String CREATE_SCORE_ORDER = IP + "CreateScoreOrder";
	/**
	 * 查询主页面消息
	 */
	public static final String HOME_CONVENIENCE = IP + "HomeConvenience";
	/**
	 * 首页秒杀模块
	 */
	public static final String HOME_SEC_KILL = IP + "HomeSecKill";
	/**
	 * 收藏的商品
	 */
	public static final String COLLECT_PRODUCT = IP + "CollectProduct";
	/**
	 * 签到
	 */
	public static final String CHECK_IN = IP + "CheckIn";
	/**
	 * 创建服务订单
	 */
	public static final String CREATE_SERVICE_ORDER = IP + "createServiceOrder";
	/**
	 * 物流公司列表
	 */
	public static final String EXPRESS_COMPANY = IP + "expressCompany";
	/**
	 * 修改购物车
	 */
	public static final String EDIT_CART = IP + "editCart";
	/**
	 * 删除购物车
	 */
	public static final String DEL_CART = IP + "delCart";
	/**
	 * 订单总金额
	 */
	public static final String ORDER_TOTAL_AMOUNT = IP + "orderTotalAmount";
	/**
	 * 点赞和取消点赞
	 */
	public static final String LIKE_STATUS = "http://server.example:8080/community/zone/likeStatus";
	/**
	 * 用户评论
	 */
	public static final String REPLY_STATUS = "http://server.example:8080/community/zone/replyStatus";
	/**
	 * 话题详情
	 */
	public static final String ACTIVITY_DETAILS = "http://server.example:8080/community/zone/activityDetails";
	/**
	 * 动态详情
	 */
	public static final String STATUS_DETAILS = "http://server.example:8080/community/zone/statusDetails";
	/**
	 * 动态评论
	 */
	public static final String COMMENT_LIST = "http://server.example:8080/community/zone/commentList";
	/**
	 * 参与话题
	 */
	public static final String REPLY_ACTIVITY = "http://server.example:8080/community/zone/replyActivity";
	/**
	 * 查看申请列表
	 */
	public static final String SEE_APPLY_LIST = "http://server.example:8080/community/zone/seeApplyList";
	/**
	 * 创建话题
	 */
	public static final String CREATE_ACTIVITY = "http://server.example:8080/community/zone/createActivity";
	/**
	 * 话题分页列表
	 */
	public static final String GET_ACTIVITY_LIST = "http://server.example:8080/community/zone/getActivityList";
	/**
	 * 动态分页列表
	 */
	public static final String GET_STATUS_LIST = "http://server.example:8080/community/zone/getStatusList";
	/**
	 * 创建动态
	 */
	public static final String CREATE_STATUS = "http://server.example:8080/community/zone/createStatus";
	/**
	 * 上传日志
	 */
	public static final String UPLOAD_ERROR_LOG = "http://server.example:8080/community/zone/uploadErrorLog";
	/**
	 * 申请加入话题
	 */
	public static final String APPLY_ACTIVITY = "http://server.example:8080/community/zone/applyActivity";
	/**
	 * 新增的话题
	 */
	public static final String ADDED_ACTIVITY = "http://server.example:8080/community/zone/addedActivity";
	/**
	 * 删除动态、话题，删除评论，回复
	 */
	public static final String DELSTAUTUSORACT = "http://server.example:8080/community/zone/delStatusOrAct";
}
