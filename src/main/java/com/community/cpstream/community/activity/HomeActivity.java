/*
 * Home screen: a list whose header holds an auto-advancing ad pager with dot indicators, offer and
 * points counts and shortcut buttons, while the list rows show recommended items. Data arrives
 * through homePresenter.getHomeInfo, which calls back into getHomeInfo to rebuild the dots, fill
 * both adapters and reveal homeLinear. Reloads are triggered by pull-to-refresh, onResume, a
 * successful sign-in and a community picked in SearchCommActivity. A scheduled task posts message
 * 1 every 5 seconds and handMessage advances the pager. At start-up, files under the crash folder
 * are collected and uploaded on a background thread.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.ChoiceAdapter;
import com.community.cpstream.community.adapter.MyPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.AddressInfo;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ChoiceInfo;
import com.community.cpstream.community.bean.HomeInfo;
import com.community.cpstream.community.bean.PhotoInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.mvp.presenter.HomePresenter;
import com.community.cpstream.community.mvp.presenter.HomePresenterImpl;
import com.community.cpstream.community.mvp.presenter.UserPresenter;
import com.community.cpstream.community.mvp.presenter.UserPresenterImpl;
import com.community.cpstream.community.mvp.view.HomeView;
import com.community.cpstream.community.personal.MyCommunity;
import com.community.cpstream.community.util.SharepreferenceUtil;
import com.community.cpstream.community.util.UpdateChecker;
import com.community.cpstream.community.view.RefreshLayout;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, HomeView{
	@ViewInject(R.id.signIn)
	private TextView signIn;
	@ViewInject(R.id.community)
	private TextView community;
	@ViewInject(R.id.homeLinear)
	private LinearLayout homeLinear;//需要请求数据成功后，再显示
	@ViewInject(R.id.message)
	private ImageView message;

	/**
	 * head部分
	 */
	private ViewPager homePager=null;//广告
	/**
	 * One RadioButton per ad, rebuilt in getHomeInfo; onPageSelected checks the child whose index
	 * equals the page index.
	 */
	private RadioGroup radioGroup=null;//点点
	private TextView prefeNum;//优惠活动次数
	private TextView integral;//积分
	private Button guara;
	private Button relation;
	private Button payment;
	private Button bulletin;
	private LinearLayout newest;
	private LinearLayout credexc;
	private Button property;
	private Button life;
	private Button convenience;
	/**
	 * 其余
	 */
	@ViewInject(R.id.homeListView)
	private ListView listView;
	@ViewInject(R.id.homeRefreshLayout)
	private RefreshLayout refreshLayout;
	/**
	 * 数据相关
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Request code used to start SearchCommActivity; onActivityResult only reacts to results
	 * carrying this code.
	 */
	private final int COMM_REQUEST_CODE=20;
	/**
	 * Index of the ad page currently shown by the auto-scroll; kept in the range 0 to
	 * adList.size()-1.
	 */
	private int position=0;
	private List<AdInfo> adList=null;
	private List<ChoiceInfo> choList=null;
	private UserPresenter userPresenter=null;
	private HomePresenter homePresenter=null;
	private MyPagerAdapter adapter=null;
	private ChoiceAdapter choiceAdapter=null;
	private HomeInfo info=null;
	private Dialog dialog=null;
	/**
	 * Time of the last back press that showed the exit hint; onKeyDown compares against it.
	 */
	private long exitTime=0;
	/**
	 * Crash log files keyed by the order getAllFiles found them; uploadErrorLog sends them and
	 * deletes them by these keys.
	 */
	private Map<Integer, File> map=new HashMap<Integer,File>();
    /**
     * One PhotoInfo named "log" per file in map, added in the same order, passed to the upload
     * together with map.
     */
    private List<PhotoInfo> fileKey=new ArrayList<PhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		hideTitleBar();

		// Update check runs before any view setup, on every creation of this screen.
		UpdateChecker.checkForDialog(HomeActivity.this, UpdateChecker.FLAG_AUTO);//检查是否需要更新
		initData();
		// initData must come first: initHeader builds views and the refresh listener expects the
		// presenters to exist.
		initHeader();

        //判断上次是否发生了崩溃
        String filePath = "/sdcard/crash/";
        File file = new File(filePath);
        getAllFiles(file);//如果发生了崩溃，存在日志文件

	}

	@Override
	public void initData() {
		userPresenter=new UserPresenterImpl(this);
		homePresenter=new HomePresenterImpl(this);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.login_red));
		// The spinner shows at once; dismissProgress hides it when the presenter finishes loading.
		refreshLayout.setRefreshing(true);//显示刷新的圆圈
		refreshLayout.setOnRefreshListener(refreshListener);
	}
	
	/**
	 * 自定义head的标题栏界面
	 */
	private void initHeader() {
		View headerView=getLayoutInflater().inflate(R.layout.head_home, null);
		prefeNum=(TextView) headerView.findViewById(R.id.prefeNum);
		integral=(TextView) headerView.findViewById(R.id.homeIntegral);
		radioGroup=(RadioGroup) headerView.findViewById(R.id.homeRadioGroup);
		guara=(Button) headerView.findViewById(R.id.guara);
		relation=(Button) headerView.findViewById(R.id.relation);
		payment=(Button) headerView.findViewById(R.id.payment);
		bulletin=(Button) headerView.findViewById(R.id.bulletin);
		newest=(LinearLayout) headerView.findViewById(R.id.newest);
		credexc=(LinearLayout) headerView.findViewById(R.id.credexc);
		property=(Button) headerView.findViewById(R.id.property);
		life=(Button) headerView.findViewById(R.id.life);
		convenience=(Button) headerView.findViewById(R.id.convenience);
		
		homePager=(ViewPager) headerView.findViewById(R.id.homePager);
		guara.setOnClickListener(clickListener);
		relation.setOnClickListener(clickListener);
		payment.setOnClickListener(clickListener);
		bulletin.setOnClickListener(clickListener);
		newest.setOnClickListener(clickListener);
		credexc.setOnClickListener(clickListener);
		property.setOnClickListener(clickListener);
		life.setOnClickListener(clickListener);
		convenience.setOnClickListener(clickListener);
		community.setOnClickListener(clickListener);
		signIn.setOnClickListener(clickListener);
		message.setOnClickListener(clickListener);

		// The header becomes list position 0, so onItemClick skips that position and the real rows
		// start at 1.
		listView.addHeaderView(headerView);
		choList=new ArrayList<ChoiceInfo>();
		choiceAdapter=new ChoiceAdapter(this, choList);
		listView.setAdapter(choiceAdapter);
		listView.setOnItemClickListener(this);

		adList=new ArrayList<AdInfo>();
		adapter=new MyPagerAdapter(this, adList, true);
		homePager.setAdapter(adapter);
		homePager.setOnPageChangeListener(this);
		// Called after adList exists, because the timer's handler reads adList.size().
		startABS();
	}
	private void startABS() {
	    // Only one scheduler is created: a second call while it is running does nothing, and after
	    // onDestroy shuts it down a fresh one is made.
	    if(scheduledExecutorService==null||scheduledExecutorService.isShutdown()){
	        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
	        // First tick after 1 second, then one every 5 seconds, each posting message 1.
	        scheduledExecutorService.scheduleAtFixedRate(new PictrueThread(), 1, 5, TimeUnit.SECONDS);  
	    }
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, which has no ChoiceInfo behind it.
		if (position == 0) return;
		// The list adapter wraps ChoiceAdapter because of the header, so getItem(position) already
		// skips the header row.
		ChoiceInfo choiceInfo=(ChoiceInfo) parent.getAdapter().getItem(position);
		// Type 1 opens the shop page with just the shop id; any other type opens the product list
		// with the whole ChoiceInfo.
		if(choiceInfo.getType()==1){//推荐的是门店
			BusinessInfo businessInfo=new BusinessInfo();
			businessInfo.setBusinessId(choiceInfo.getShopId());
			Bundle bundle=new Bundle();
			bundle.putSerializable("businessInfo", businessInfo);
			startActivity(this, StoreDetails.class, bundle);
		}else{
			Bundle bundle=new Bundle();
			bundle.putSerializable("choiceInfo", choiceInfo);
			startActivity(this, ChoiceProductList.class, bundle);
		}
		
	}
	@Override
	public void handMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if(adList.size()>0){
				// Wraps around the ads: with 3 ads and position 2, (2+1)%3 gives 0, so the pager
				// returns to the first page.
				position=(position+1)%adList.size();
				if(position>=adList.size()){
					position=0;
				}
				homePager.setCurrentItem(position);
				if(homePager!=null){
					homePager.setCurrentItem(position);
				}
			}
			break;
		// Reloads the home info by running the refresh listener on a new thread.
		case 2:
			Runnable runnable=new Runnable() {
				
				@Override
				public void run() {
					refreshListener.onRefresh();
				}
			};
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
		
	}
	@Override
	public void onPageSelected(int pageIndex) {
		RadioButton rb=(RadioButton) radioGroup.getChildAt(pageIndex);
		if(rb!=null){
			rb.setChecked(true);
		}
	}
    /**
     * Runs on the scheduler thread and only posts message code 1, which is the ad-advance case in
     * handMessage, so the pager is not touched from that thread.
     */
    class PictrueThread implements Runnable{  
        public void run() {  
        	mHandler.sendEmptyMessage(1);
        }  
    }



	@Override
	public void showProgress() {
		refreshLayout.setRefreshing(true);
	}
	@Override
	public void dismissProgress() {
		refreshLayout.setRefreshing(false);
	}
	@Override
	public void showMsg(String msg) {
		toastMsg(msg);
	}

	@Override
	public void onSuccess() {//签到成功之后，重新获取首页信息，签到按钮置灰
		SharepreferenceUtil.newInstance(this).setSignIn(true);
		homePresenter.getHomeInfo(CommunityApplication.getInstance().getUserInfo().getUserId());
		signIn.setText("已签到");
		signIn.setFocusable(false);
		signIn.setClickable(false);
	}

	@Override
	public void onFailure() {
		
	}
	@Override
	public void startActivity(Class activity) {
	}

	@Override
	public void getHomeInfo(HomeInfo homeInfo) {
		info=homeInfo;
		// Stores the selected community id on the shared user info for other screens to read.
		CommunityApplication.getInstance().getUserInfo().setChoiceCommunityId(homeInfo.getChoiceCommunityId());
		adList=info.getAd();
		if(radioGroup!=null){
			// Clears the old dots so repeated refreshes do not stack extra indicators.
			radioGroup.removeAllViews();
			radioGroup.refreshDrawableState();
		}
		//动态添加点点
		for(int i=0;i<adList.size();i++){
        	RadioButton rb=new RadioButton(this);
        	// Hides the default radio circle and draws selector_dot below the text instead, so the
        	// checked state shows as the active dot.
        	rb.setPadding(8, 8, 8, 8);
        	rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        	Drawable drawable=getResources().getDrawable(R.drawable.selector_dot);  
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	rb.setCompoundDrawables(null, null, null, drawable);
        	// Ids start at 0 to match the page index.
        	rb.setId(i);
			if(i==0){
				rb.setChecked(true);
			}
        	radioGroup.addView(rb);
        } 
		adapter.updateData(adList);
		choiceAdapter.updateData(info.getChoice());
		
		prefeNum.setText("剩余"+info.getActivity()+"场优惠");
		integral.setText(""+info.getIntegral());
		community.setText(info.getCommunity());
		// A signIn value of 1 means already signed in today: the label changes and the view stops
		// taking clicks.
		if(info.getSignIn()==1){
			signIn.setText("已签到");
			signIn.setFocusable(false);
			signIn.setClickable(false);
		}else{
			signIn.setText("签到");
			signIn.setFocusable(true);
			signIn.setClickable(true);
		}
		// For owners (1) the community label loses focus, and the click handler then only shows a
		// notice instead of opening the search.
		if(info.getOwner()==1){
			community.setFocusable(false);
			community.setClickable(true);
		}
		homeLinear.setVisibility(View.VISIBLE);
		
	}


	@Override
	public void getAddressList(List<AddressInfo> list) {
		
	}
	/**
	 * 处理返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==COMM_REQUEST_CODE){
				String commName=data.getExtras().getString("commName");
				String commId=data.getExtras().getString("commId");
				community.setText(commName);
				homePresenter.getHomeInfo(CommunityApplication.getInstance().getUserInfo().getUserId());//重新获取一遍首页信息
			}
		}
	}
	/**
	 * Shared by pull-to-refresh, onResume and message 2; each call requests the home info for the
	 * current user.
	 */
	SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			homePresenter.getHomeInfo(CommunityApplication.getInstance().getUserInfo().getUserId());
		}
	};
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message:
				startActivity(HomeActivity.this, MessageActivity.class, null);
				break;
			case R.id.signIn:
				userPresenter.signIn(CommunityApplication.getInstance().getUserInfo().getUserId());
				break;
			case R.id.community:
				// An owner cannot change community; everyone else picks one and the result returns
				// through onActivityResult.
				if(info.getOwner()==1){//业主，已认证
					toastMsg("已认证该小区");
				}else{
					Intent intent=new Intent(HomeActivity.this, SearchCommActivity.class);
					startActivityForResult(intent, COMM_REQUEST_CODE);
				}
				break;
			case R.id.guara:
				startActivity(HomeActivity.this, GuaranteeActivity.class, null);
				break;
			case R.id.relation:
				startActivity(HomeActivity.this, RelationActivity.class, null);
				break;
			case R.id.payment:
				// Non-owners (0) get a reminder dialog; any button closes it, and only the OK
				// button opens the owner verification screen.
				if(info.getOwner()==0){
					dialog=RemindDialog.showRemindDialog(HomeActivity.this, "请先认证业主身份!", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							switch (v.getId()) {
							case R.id.remindOk:
								startActivity(HomeActivity.this, MyCommunity.class, null);
								break;
							default:
								break;
							}
						}
					});
				}else{
					startActivity(HomeActivity.this, PaymentActivity.class, null);
				}
				break;
			case R.id.bulletin:
				startActivity(HomeActivity.this, BulletinActivity.class, null);
				break;
			case R.id.newest:
				startActivity(HomeActivity.this, NewestActivity.class, null);
				break;
			case R.id.credexc:
				startActivity(HomeActivity.this, CreditsExcActivity.class, null);
				break;
			case R.id.property:
				Bundle bundle=new Bundle();
				// PropertyActivity receives the owner flag so it can behave differently for
				// verified owners.
				bundle.putInt("owner", info.getOwner());
				startActivity(HomeActivity.this, PropertyActivity.class, bundle);
				break;
			case R.id.life:
				startActivity(HomeActivity.this, LifeActivity.class, null);
				break;
			case R.id.convenience:
				startActivity(HomeActivity.this, ConvenActivity.class, null);
				break;
			default:
				break;
			}
		}
	};
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called from a background thread started in getAllFiles because it performs a blocking
     * upload.
     */
    private void uploadErrorLog() {//手机崩溃文件上传
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        logMsg("log文件长度", map.size());
        // Nothing is sent when no crash files were found.
        if(map.size() > 0){
            try {
                String result = HttpUtil.uploadSubmit("http://app.service.example:8080/community/zone/uploadErrorLog", params, fileKey, map);
                logMsg("上传错误日志", result);
                // Files are deleted only after the server reports success, so after a failed
                // upload they stay and are tried again on a later start.
                if (isSuccess(result)) {
                    for (int i = 0; i < map.size(); i++) {
                        File file = map.get(i);
                        if (file != null) {
                            file.delete();
                            
                        }
                    }
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Walks the folder tree depth first, adding each regular file to map and fileKey together.
     */
    private void getAllFiles(File root) {
        File files[] = root.listFiles();
        int n = 0;
        // listFiles returns null when the path is missing or not a readable folder; then nothing
        // is collected and no upload starts.
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllFiles(f);
                } else {
                    System.out.println(f);
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setName("log");
                    fileKey.add(photoInfo);
                    map.put(n++, f);
                }
            }
            // Starts an upload thread for this folder once the loop over its entries is done.
            Runnable runnable=new Runnable() {
                
                @Override
                public void run() {
                    uploadErrorLog();
                }
            };
            new Thread(runnable).start();
        }
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the home info every time the screen comes back to the front, for example after
        // signing in elsewhere or finishing a payment.
        refreshListener.onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Stops the ad timer so no more messages are posted after the screen is gone.
        scheduledExecutorService.shutdown();
        super.onDestroy();
    }
}
