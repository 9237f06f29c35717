/*
 * Shop home screen: an auto-rotating ad pager with dot indicators, a flash-sale countdown and
 * grid, four themed activity tiles, a category grid and a hot-product grid, all inside one scroll
 * view. initData builds adapters on empty lists and asks ShopPresenterImpl for home info, hot
 * products and categories. The presenter answers through the ShopView callbacks getHomeInfo,
 * getHotCakes and getThemeSort, which refill those adapters, and pull-to-refresh repeats the same
 * three requests. getHomeInfo rebuilds the dots and starts a scheduler that advances the pager
 * every 5 seconds through handMessage; onDestroy shuts that scheduler down. The scroll offset
 * drives the search bar's opacity, the back-to-top button and the position restored in onResume.
 */
package com.community.cpstream.community.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.HomeSeckillAdapter;
import com.community.cpstream.community.adapter.MyPagerAdapter;
import com.community.cpstream.community.adapter.ProductAdapter;
import com.community.cpstream.community.adapter.PropertyAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ActivitesInfo;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.bean.ShopInfo;
import com.community.cpstream.community.mvp.presenter.ShopPresenter;
import com.community.cpstream.community.mvp.presenter.ShopPresenterImpl;
import com.community.cpstream.community.mvp.view.ShopView;
import com.community.cpstream.community.view.MyScrollView;
import com.community.cpstream.community.view.NoScrollGridView;
import com.community.cpstream.community.view.RefreshLayout;
import com.community.cpstream.community.view.ScrollViewListener;
import com.community.cpstream.community.view.TimeDownView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 
 * @ClassName: ShopActivity 
 * @Description: 商城首页
 */
public class ShopActivity extends BaseActivity implements ScrollViewListener, ViewPager.OnPageChangeListener, ShopView, AdapterView.OnItemClickListener{
	@ViewInject(R.id.search)
	private LinearLayout search;
	@ViewInject(R.id.shopSeckill)
	private LinearLayout shopSeckill;			//秒杀模块
	@ViewInject(R.id.more)
	private TextView more;
	@ViewInject(R.id.shopScroll)
	private MyScrollView shopScroll;
	@ViewInject(R.id.shopPager)
	private ViewPager viewPager;						//广告轮播图
	@ViewInject(R.id.shopRadioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.shopSortGrid)
	private NoScrollGridView shopSortGrid;				//小区分类
	@ViewInject(R.id.timeDown)
	private TimeDownView timeDownView;
	@ViewInject(R.id.shopSeckillGrid)
	private NoScrollGridView shopSeckillGrid;
	@ViewInject(R.id.cup)
	private ImageView cup;
	@ViewInject(R.id.themeIcon2)
	private ImageView themeIcon2;
	@ViewInject(R.id.themeIcon3)
	private ImageView themeIcon3;
	@ViewInject(R.id.themeIcon4)
	private ImageView themeIcon4;
	@ViewInject(R.id.shopGridHot)
	private NoScrollGridView shopGridHot;
	@ViewInject(R.id.searchEdit)
	private ImageView searchEdit;
	@ViewInject(R.id.linear_search)
	private LinearLayout linear_search;
	@ViewInject(R.id.shopCart)
	private ImageView shopCart;
	@ViewInject(R.id.themeName1)
	private TextView themeName1;
	@ViewInject(R.id.themeName2)
	private TextView themeName2;
	@ViewInject(R.id.themeName3)
	private TextView themeName3;
	@ViewInject(R.id.themeName4)
	private TextView themeName4;
	@ViewInject(R.id.themeDescra1)
	private TextView themeDescra1;
	@ViewInject(R.id.themeDescra2)
	private TextView themeDescra2;
	@ViewInject(R.id.themeDescra3)
	private TextView themeDescra3;
	@ViewInject(R.id.themeDescra4)
	private TextView themeDescra4;
	@ViewInject(R.id.topBtn)
	private ImageButton topBtn;
	@ViewInject(R.id.themLinear2)
	private LinearLayout themLinear2;
	@ViewInject(R.id.shopRefreshLayout)
	private RefreshLayout refreshLayout;
	
	private ProductAdapter productAdapter = null;
	/**
	 * Index of the ad page the carousel shows. handMessage advances it modulo the ad count.
	 */
	private int position = 0;
	private MyPagerAdapter adAdapter;
	private PropertyAdapter propertyAdapter;
	private HomeSeckillAdapter skAdapter;
	private ShopPresenter shopPresenter;
	/**
	 * Ads from the latest home info. handMessage reads this list, so a null or empty list keeps
	 * the carousel still.
	 */
	private List<AdInfo> adList;
	/**
	 * Activity tiles from the latest home info. Both the tile setup in getHomeInfo and
	 * themeClickListener index it from 0 to 3.
	 */
	private List<ActivitesInfo> acList;
	/**
	 * True until the first showProgress. That first call is the only one that also shows the
	 * blocking progress dialog.
	 */
	private boolean isFrist = true;
	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press always shows the hint.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		hideTitleBar();
		initData();
	}

	/**
	 * Last scroll offsets recorded by onScrollChanged. onResume uses them to return the scroll
	 * view to where it was.
	 */
	private int X = 0;
	private int Y = 0;
	@Override
	protected void onResume() {
		super.onResume();
		shopScroll.smoothScrollTo(X, Y);
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public void initData() {
		// Each adapter starts on an empty list and is filled later by the presenter callbacks.
		List<ProductInfo> skList = new ArrayList<>();
		skAdapter = new HomeSeckillAdapter(this, skList);
		shopSeckillGrid.setAdapter(skAdapter);
		
		List<ProductInfo> list = new ArrayList<>();
		productAdapter = new ProductAdapter(ShopActivity.this, list);
		shopGridHot.setAdapter(productAdapter);
		shopGridHot.setOnItemClickListener(this);
		
		List<ServiceInfo> serList = new ArrayList<>();
		propertyAdapter = new PropertyAdapter(this, serList);
		shopSortGrid.setAdapter(propertyAdapter);
		
		shopPresenter = new ShopPresenterImpl(this);
		// The three requests use the logged-in user's id. Their results arrive in getHomeInfo,
		// getHotCakes and getThemeSort.
		shopPresenter.getHomeInfo(CommunityApplication.getInstance().getUserInfo().getUserId());
		shopPresenter.getHotCakes(CommunityApplication.getInstance().getUserInfo().getUserId());
		shopPresenter.getSort(CommunityApplication.getInstance().getUserInfo().getUserId());
		
		// The four tile views share one listener, which picks the activity entry by view id.
		cup.setOnClickListener(themeClickListener);
		themLinear2.setOnClickListener(themeClickListener);
		themeIcon3.setOnClickListener(themeClickListener);
		themeIcon4.setOnClickListener(themeClickListener);
		adList = new ArrayList<>();		
		adAdapter = new MyPagerAdapter(ShopActivity.this, adList, true);
		viewPager.setAdapter(adAdapter);
		viewPager.setOnPageChangeListener(ShopActivity.this);
		// adList was just created empty, so this loop adds no dots. The dots are built in
		// getHomeInfo once ads arrive.
		for (int i = 0; i < adList.size(); i++) {
			RadioButton rb = new RadioButton(ShopActivity.this);
			rb.setPadding(8, 8, 8, 8);
			rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
			Drawable drawable = getResources().getDrawable(R.drawable.selector_dot);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rb.setCompoundDrawables(null, null, null, drawable);
			radioGroup.addView(rb);
		}
		// The search bar background starts fully transparent. onScrollChanged raises its alpha as
		// the page scrolls.
		linear_search.getBackground().setAlpha(0);
		shopScroll.setScrollViewListener(ShopActivity.this);
		shopSortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ServiceInfo serviceInfo = (ServiceInfo)parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				// Category taps pass flag 1 with the category's sortId, while the activity tiles
				// pass flag 2.
				bundle.putInt("flag", 1);
				bundle.putString("sortId", serviceInfo.getSortId());
				startActivity(ShopActivity.this, ShopListActivity.class, bundle);
			}
		});
		refreshLayout.setOnRefreshListener(refreshListener);		//下拉刷新
		// Shows the refresh spinner from the start while the initial requests are in flight.
		refreshLayout.setRefreshing(true);		//自动
	}

	@OnClick({R.id.more, R.id.shopSeckill, R.id.search, R.id.shopCart, R.id.topBtn, R.id.linear_search})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.more:
			startActivity(ShopActivity.this, SecKillActivity.class, null);
			break;
		case R.id.shopSeckill:
			startActivity(ShopActivity.this, SecKillActivity.class, null);
			break;
		case R.id.search:
			startActivity(ShopActivity.this, SearShopActivity.class, null);
			break;
		case R.id.shopCart:
			startActivity(ShopActivity.this, ShopCartActivity.class, null);
			break;
		case R.id.topBtn:
			shopScroll.smoothScrollTo(0, 0);
			break;
		default:
			break;
		}
	}
	
	// 开启轮播图计时任务
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * 
	 * @TODO: 开启绘图线程 
	 */
	private void startABS() {
		// A new scheduler is created only when none exists or the old one has been shut down.
		// Repeated home info from pull-to-refresh therefore does not start a second timer.
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first tick comes after 1 second, then every 5 seconds. The runnable only posts a
			// message; the page change itself happens in handMessage.
			scheduledExecutorService.scheduleAtFixedRate(new PictrueThread(), 1, 5, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onDestroy() {
		if (scheduledExecutorService != null) {
			// Stops the carousel timer so it no longer posts messages once the screen is
			// destroyed.
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}
	
	@Override
	public void showProgress() {
		if (isFrist) {					//只在第一次进入界面时显示
			showDefaulProgress(this);
			isFrist = false;
		}
		// The refresh spinner is shown on every load, including pull-to-refresh.
		refreshLayout.setRefreshing(true);
	}

	@Override
	public void dismissProgress() {
		// Clears both the first-load dialog and the refresh spinner.
		dismissTheProgress();
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void showMsg(String msg) {
		toastMsg(msg);
	}

	@Override
	public void startActivity(Class activity) {
		
	}
	
	@Override
	public void getHomeInfo(ShopInfo shopInfo) {
		//轮播广告图
		adList = shopInfo.getAd();
		shopScroll.setVisibility(View.VISIBLE);
		//时间
		long remaining = shopInfo.getRemaining();
		// remaining is in milliseconds. Example: 3,725,000 ms gives hour 3725000/3600000 = 1.
		// Minute is (3725000 % 3600000)/60000 = 125000/60000 = 2. Second is (125000 % 60000)/1000
		// = 5.
		int hour = (int)(remaining/60/60/1000);
		int minute = (int)(remaining%(60*60*1000)/60/1000);
		int second = (int)(remaining%(60*60*1000)%(60*1000)/1000);
		// The countdown view receives a leading 0 followed by the hours, minutes and seconds.
		int[] times = {0,hour,minute,second};
		timeDownView.setTimes(times);
		// The countdown is started only when it is not already running, so a refresh does not
		// start it a second time.
		if(!timeDownView.isRun()){
			timeDownView.run();
		}
		
		if (adList!=null&&adList.size() > 0) {
			// Old dots are removed first so the number of dots matches the new ad count.
			if(radioGroup.getChildCount()>0){
				radioGroup.removeAllViews();
			}
			adAdapter.updateData(adList);
			for (int i = 0; i < adList.size(); i++) {
				RadioButton rb = new RadioButton(ShopActivity.this);
				rb.setPadding(8, 8, 8, 8);
				rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				Drawable drawable = getResources().getDrawable(R.drawable.selector_dot);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb.setCompoundDrawables(null, null, null, drawable);
				// The id equals the page index, and dot i is also child i of the group.
				// onPageSelected relies on this to check the dot for the selected page.
				rb.setId(i);
				if (i == 0) {
					rb.setChecked(true);
				}
				radioGroup.addView(rb);
			}
			// The carousel starts only when there is at least one ad.
			startABS();
		}
		//促销信息
		List<ProductInfo> comList = shopInfo.getCommodity();
		skAdapter.updateData(comList);
		// Any flash-sale item opens the flash-sale list, not the tapped product.
		shopSeckillGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(ShopActivity.this, SecKillActivity.class, null);
			}
		});
		//活动
		acList = shopInfo.getActivites();
		// Each tile is filled only if the list has an entry at its index. With fewer than four
		// activities, the remaining tiles keep their earlier content.
		if (acList!=null) {
			if (acList.size()>0) {
				themeName1.setText(acList.get(0).getType());
				themeDescra1.setText(acList.get(0).getDescription());
				CommunityApplication.getInstance().getBitmapUtils().display(cup, acList.get(0).getIcon());
			}
			if (acList.size()>1) {
				themeName2.setText(acList.get(1).getType());
				themeDescra2.setText(acList.get(1).getDescription());
				CommunityApplication.getInstance().getBitmapUtils().display(themeIcon2, acList.get(1).getIcon());
			}
			if (acList.size()>2) {
				themeName3.setText(acList.get(2).getType());
				themeDescra3.setText(acList.get(2).getDescription());
				CommunityApplication.getInstance().getBitmapUtils().display(themeIcon3, acList.get(2).getIcon());
			}
			if (acList.size()>3) {
				themeName4.setText(acList.get(3).getType());
				themeDescra4.setText(acList.get(3).getDescription());
				CommunityApplication.getInstance().getBitmapUtils().display(themeIcon4, acList.get(3).getIcon());
			}
		}
	}

	@Override
	public void getThemeSort(List<ServiceInfo> list) {
		propertyAdapter.updateData(list);
	}

	@Override
	public void getHotCakes(List<ProductInfo> list) {
		productAdapter.updateData(list);
	}
	
	class PictrueThread implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread and only sends an empty message through mHandler. The
			// pager change is left to handMessage.
			mHandler.obtainMessage().sendToTarget();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hot-product taps pass the whole ProductInfo as a Serializable under the key productInfo.
		ProductInfo productInfo = (ProductInfo)parent.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("productInfo", productInfo);
		startActivity(this, ProductDetails.class, bundle);
	}
	
	/*
	 * 轮播图切换的handler
	 * @see com.community.cpstream.community.activity.BaseActivity#handMessage(android.os.Message)
	 */
	@Override
	public void handMessage(Message msg) {
		// Skips the change when there are no ads, which also keeps the modulo below from dividing
		// by zero.
		if (adList != null && adList.size() > 0) {
			// Wraps to the first page after the last one. Example with 3 ads: 0 → 1 → 2 → 0.
			position = (position + 1) % adList.size();
			if (position >= adList.size()) {
				position = 0;
			}
			viewPager.setCurrentItem(position);
			if (viewPager != null) {
				viewPager.setCurrentItem(position);
			}
		}
	}
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Repeats the three initial requests. Each answer comes back through the ShopView
			// callbacks.
			shopPresenter.getHomeInfo(CommunityApplication.getInstance().getUserInfo().getUserId());
			shopPresenter.getSort(CommunityApplication.getInstance().getUserInfo().getUserId());
			shopPresenter.getHotCakes(CommunityApplication.getInstance().getUserInfo().getUserId());
		}
	};
	
	/*********************轮播******************************/
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Checks the dot whose child index equals the selected page. This works because getHomeInfo
	 * adds one dot per ad, in page order.
	 */
	@Override
	public void onPageSelected(int pagePosition) {
		((RadioButton)radioGroup.getChildAt(pagePosition)).setChecked(true);
	}
	
	/*****************滑动监听处理******************/
	View.OnClickListener themeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// With no activities there is no entry to choose, so the tap is ignored.
			if (acList==null||acList.size()<=0) {
				return;
			}
			Bundle bundle = new Bundle();
			String sortId = "";
			// Each tile maps to one activity index: cup 0, themLinear2 1, themeIcon3 2, themeIcon4
			// 3. If that index is missing, sortId stays as initialised.
			switch (view.getId()) {
			case R.id.cup:
				if (acList.size()>0) {
					sortId = acList.get(0).getTypeId();
				}
				break;
			case R.id.themLinear2:
				if (acList.size()>1) {
					sortId = acList.get(1).getTypeId();
				}
				break;
			case R.id.themeIcon3:
				if (acList.size()>2) {
					sortId = acList.get(2).getTypeId();
				}
				break;
			case R.id.themeIcon4:
				if (acList.size()>3) {
					sortId = acList.get(3).getTypeId();
				}
				break;
			}
			bundle.putString("sortId", sortId);
			bundle.putInt("flag", 2);
			startActivity(ShopActivity.this, ShopListActivity.class, bundle);
		}
	};
	/**
	 * 滚动时改变标题颜色
	 */
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// Saved for onResume.
		X = x;
		Y = y;
		// The back-to-top button changes only beyond an offset of 450. It is visible above 2000
		// and hidden from 451 to 2000. At 450 or below it keeps its last state.
		if (y>450) {
			if (y > 2000) {
				topBtn.setVisibility(View.VISIBLE);
			} else {
				topBtn.setVisibility(View.GONE);
			}
		}
		// Alpha is half the offset, so offsets 0 to 479 map to alpha 0 to 239; for example, y 300
		// gives 150. Outside that range the last value set remains.
		if (y < 480 && y > -1) {
			logMsg("滑动", x + "," + y);
			linear_search.getBackground().setAlpha(y / 2);
		}
		
	}
	
	/*
	 * 双击退出
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down half of a back press is handled here. Key-up goes to the default
			// handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A second press within 3000 ms of the hint finishes the activity and ends the
				// process. Otherwise the hint is shown and its time saved.
				if (System.currentTimeMillis() - exitTime > 3000) {
					Toast.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {

					finish();
					System.exit(0);
				}
				// Consumes the back key-down so the default back action does not close the screen.
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
