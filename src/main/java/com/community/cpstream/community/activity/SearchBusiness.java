/*
 * Searches businesses by keyword and opens a business's detail screen on tap. onCreate binds a
 * BusinessAdapter over an empty list to the ListView and registers this activity as the item
 * listener. The search button calls search. search posts the keyword and the current user id,
 * parses the data array of a successful response into BusinessInfo objects and passes them to the
 * adapter. A tapped row's BusinessInfo is read from the adapter and sent as a Serializable extra
 * to BusinessDetail.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.BusinessAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SearchBusiness extends BaseActivity
        implements AdapterView.OnItemClickListener
{

    @ViewInject(R.id.searBusineBack)
    private ImageButton back;

    @ViewInject(R.id.searBusinebtn)
    private TextView search;

    @ViewInject(R.id.searBusineEdit)
    private EditText editText;

    @ViewInject(R.id.searchBusinessList)
    private ListView listView;

    private BusinessAdapter adapter = null;

    /**
     * Initial empty data for the adapter; later results bypass this field and go straight to
     * adapter.updateData.
     */
    private List<BusinessInfo> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_business);
        hideTitleBar();


        adapter = new BusinessAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void search(){
        String keyword = editText.getText().toString();
        // Empty text shows a toast and stops. The input is not trimmed, so whitespace alone is
        // sent as a keyword.
        if (TextUtils.isEmpty(keyword)){
            toastMsg("请输入关键字");
        }else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
            // The parameter is spelled keyword in lower case here, while the product search sends
            // keyWord.
            params.addQueryStringParameter("keyword",keyword);
            // The progress opened here is closed by both onSuccess and onFailure.
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/SearchBusiness", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("搜索商家", responseInfo.result);
                    if(isSuccess(responseInfo.result)){
                        // Extracts the data array from the response object, then parses its text
                        // into BusinessInfo. The local list shadows the field of the same name.
                        List<BusinessInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), BusinessInfo.class);
                        adapter.updateData(list);
                    }
                    else {
                        // httpToast is reached only when isSuccess rejects the body. This differs
                        // from the product search, which calls it in both cases.
                        httpToast(responseInfo.result);
                    }
                    dismissTheProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }
    }


    @OnClick({R.id.searBusineBack,R.id.searBusinebtn})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.searBusineBack:
                finish();
                break;
            case R.id.searBusinebtn:
                search();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the item from the adapter, because search results live only there.
        BusinessInfo businessInfo = (BusinessInfo) adapterView.getAdapter().getItem(i);
        Bundle bundle = new Bundle();
        bundle.putSerializable("businessInfo",businessInfo);
        startActivity(this,BusinessDetail.class,bundle);
    }
}
