/*
 * Lets the user pick their community, starting from a network location fix and allowing a keyword
 * search. initData seeds the list adapter, registers this activity as the reverse-geocode
 * listener, shows progress and asks AMap for a location with GPS disabled. When a fix arrives, the
 * coordinates are saved in geoLat and geoLng. A reverse-geocode query then fills the city label,
 * and getCommList loads the communities near the fix. Keyword searches send the saved coordinates
 * and the city code chosen in CityActivity. Tapping a community posts the choice. On success it
 * updates the shared UserInfo, sets a result, calls exit2 and starts MainActivity.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.CommunityAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommunityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.personal.CityActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SearchCommActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,GeocodeSearch.OnGeocodeSearchListener
{

    @ViewInject(R.id.city)
    private TextView city;

    @ViewInject(R.id.keyword)
    private EditText keyword;

    @ViewInject(R.id.searchBtn)
    private Button search;

    @ViewInject(R.id.searchListView)
    private ListView listView;

    private CommunityAdapter adapter = null;

    /**
     * Request code for CityActivity; onActivityResult uses it to recognise that screen's reply.
     */
    private int CITY_REQUEST_CODE = 25;

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * The listener is kept in a field and handed to LocationManagerProxy in initData.
     */
    private MyAMapLocationListener myAMapLocationListener =null;

    private GeocodeSearch geocodeSearch = null;

    /**
     * Stays empty until a city is picked in CityActivity, so a keyword search made earlier sends
     * an empty cityCode.
     */
    private String choiceCityCode= "";

    /**
     * geoLat and geoLng stay 0.0 until a valid fix arrives. communityList sends whatever values
     * are current, so a search made before the fix sends lon 0.0 and lat 0.0.
     */
    private Double geoLat = 0.0;

    private Double geoLng = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_comm);
        setTitleText("选择小区");

        initData();


    }

    @Override
    public void initData() {
        // A fresh local list seeds the adapter. Both the location lookup and the keyword search
        // pass their results in through updateData.
        List<CommunityInfo> list = new ArrayList<>();
        adapter = new CommunityAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //异步请求
        geocodeSearch = new GeocodeSearch(this);
        // The listener is registered before any location fix can start a reverse query, so
        // onRegeocodeSearched receives every result.
        geocodeSearch.setOnGeocodeSearchListener(this);
        //高德定位
        showDefaulProgress(this);

        // The progress shown just above is closed in one of two places: the else branch of
        // onLocationChanged when the fix fails, or onRegeocodeSearched once the address lookup
        // ends. getCommList never closes it.
        myAMapLocationListener = new MyAMapLocationListener();
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Asks the network ("lbs") provider for a location, passing -1 and 15 for the time and
        // distance arguments. The call on the next line turns GPS off.
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, myAMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    @OnClick({R.id.searchBtn,R.id.city})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.city:
                // The chosen city comes back through onActivityResult, matched by
                // CITY_REQUEST_CODE.
                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, CITY_REQUEST_CODE);
                break;
            case R.id.searchBtn:
                communityList();
                break;
        }
    }


    //高德定位回调
    private class MyAMapLocationListener implements AMapLocationListener{


        /**
         * Only the AMapLocation overload below does any work. The android.location callbacks are
         * left empty.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix is used only when it is non-null and its error code is 0. The null check comes
            // first, so getAMapException is never called on null. In any other case the progress
            // closes and no lookup or list request is made.
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                //获取当前位置坐标点
                geoLat = aMapLocation.getLatitude();
                geoLng = aMapLocation.getLongitude();

                logMsg("当前位置", String.valueOf(geoLng) + "," + String.valueOf(geoLat));

                //根据坐标反查当前地址
                LatLonPoint llp = new LatLonPoint(geoLat, geoLng);
                // 200 is the search radius, and GeocodeSearch.AMAP marks the point as AMap
                // coordinates. getFromLocationAsyn returns at once, and the address arrives later
                // in onRegeocodeSearched. The nearby community request is then sent in parallel.
                RegeocodeQuery query = new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);

                //获取当前小区列表
                getCommList(geoLng,geoLat);

            } else {
                dismissTheProgress();
            }
        }
    }

    //根据经纬度查询地址
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A non-zero rCode or a null result only closes the progress, and the city label keeps its
        // text.
        if (rCode != 0 || result == null) {
            dismissTheProgress();
            return;
        }
        // Writes the province of the reverse-geocoded address into the city label.
        String addr = result.getRegeocodeAddress().getProvince();
        dismissTheProgress();
        logMsg("当前地址city", addr);
        city.setText(addr);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    //小区搜索接口
    public void communityList(){
        // The keyword is trimmed, so whitespace alone counts as empty and only shows a toast.
        String kw = keyword.getText().toString().trim();
        if(TextUtils.isEmpty(kw)){
            toastMsg("请输入关键字");
        }else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("keyWord",kw);  //小区关键字
            params.addQueryStringParameter("cityCode",choiceCityCode);
            // The coordinates are sent as the text form of the Double values, for example "0.0" if
            // no fix has arrived yet.
            params.addQueryStringParameter("lon",String.valueOf(geoLng));
            params.addQueryStringParameter("lat",String.valueOf(geoLat));
            // No progress is shown for this request. onFailure is empty, so a network error
            // changes nothing on screen and shows no message.
            HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/SearchCommunity", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("搜索小区",responseInfo.result);
                    if(isSuccess(responseInfo.result)){
                        List<CommunityInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(),CommunityInfo.class);
                        adapter.updateData(list);
                        // An empty data array is still passed to the adapter, and a toast then
                        // asks the user to enter a different keyword.
                        if (list.size() <= 0){
                            toastMsg("未找到小区，请重新输入");
                        }

                    }
                    else {
                        httpToast(responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }

    }

    //定位成功获取小区列表
    private void getCommList(Double geoLng, Double geoLat){
        // Called only from the location callback. Only the coordinates are sent, with no keyword,
        // city code or user id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lon",String.valueOf(geoLng));
        params.addQueryStringParameter("lat",String.valueOf(geoLat));
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/locationComm", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("定位小区列表",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    List<CommunityInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), CommunityInfo.class);
                    adapter.updateData(list);
                }
                else {
                    httpToast(responseInfo.result);
                }
            }

            // Failures here are silent. The reverse geocode still closes the progress on its own
            // path.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // choiceCommunityId on the shared UserInfo is set at once, before the server answers.
        // communityId, name and address change only after setCommunity succeeds.
        final CommunityInfo communityInfo = (CommunityInfo) adapterView.getAdapter().getItem(i);
        CommunityApplication.getInstance().getUserInfo().setChoiceCommunityId(communityInfo.getCommId());
        setCommunity(communityInfo,communityInfo.getCommId());
    }

    //设置用户小区
    private void setCommunity(final CommunityInfo communityInfo ,String commId){
        // communityInfo is final so the callback can copy its id, name and address into UserInfo
        // once the server accepts the choice.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("communityId",commId);
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/choiceCommunity", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("设置小区",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    CommunityApplication.getInstance().getUserInfo().setCommunityId(communityInfo.getCommId());
                    CommunityApplication.getInstance().getUserInfo().setCommunityName(communityInfo.getCommName());
                    CommunityApplication.getInstance().getUserInfo().setCommunityAddress(communityInfo.getAddress());
                    Intent intent =new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("commName",communityInfo.getCommName());
                    bundle.putString("commId",communityInfo.getCommId());
                    intent.putExtras(bundle);
                    // The result carries commName and commId to whatever started this screen for a
                    // result. exit2 on the application object runs next. MainActivity is then
                    // started with the same bundle.
                    setResult(RESULT_OK, intent);
                    CommunityApplication.getInstance().exit2();
                    startActivity(SearchCommActivity.this,MainActivity.class,bundle);
                }
                // The progress closes on any server reply. A rejected choice shows no message and
                // leaves the screen open.
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply to CITY_REQUEST_CODE is handled. Its extras addr and aid give the label
        // text and the city code used by later keyword searches.
        if (resultCode == RESULT_OK && requestCode == CITY_REQUEST_CODE) {
            String cityName = data.getExtras().getString("addr");
            choiceCityCode = data.getExtras().getString("aid");
            logMsg("choiceCityCode", choiceCityCode);
            city.setText(cityName);
        }
    }
}
