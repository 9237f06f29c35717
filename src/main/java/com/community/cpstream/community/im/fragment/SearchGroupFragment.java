/*
 * Searches groups by keyword on the server and lists the matches. Tapping the search label sends
 * the text from sgEdit as a keyword parameter to the searchGroup endpoint. A successful response's
 * data array is parsed into GroupInfo beans and passed to GroupAdapter, and then the soft keyboard
 * is hidden. Tapping a result opens GroupDetails with the chosen GroupInfo in a Bundle.
 */
package com.community.cpstream.community.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.GroupDetails;
import com.community.cpstream.community.im.adapter.GroupAdapter;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找群组
 */
public class SearchGroupFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Lazily created by getInstance and overwritten in onCreateView with whichever instance most
     * recently built its view.
     */
    public static SearchGroupFragment searchGroupFragment = null;
    private InputMethodManager imm;
    private GroupAdapter groupAdapter = null;
    /**
     * Starts empty so the adapter has a list before any search; each successful search replaces
     * this field with the newly parsed results.
     */
    private List<GroupInfo> list = new ArrayList<>();
    @ViewInject(R.id.sgEdit)
    private EditText sgEdit;
    @ViewInject(R.id.sgSearch)
    private TextView sgSearch;
    @ViewInject(R.id.sgListView)
    private ListView sgListView;

    public static SearchGroupFragment getInstance() {
        if (searchGroupFragment == null) {
            searchGroupFragment = new SearchGroupFragment();
        }
        return searchGroupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_group, null);
        ViewUtils.inject(this, view);
        searchGroupFragment = this;
        initData();
        return view;
    }

    private void initData() {
        // The keyboard manager is fetched once here and used only after a successful search.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        groupAdapter = new GroupAdapter(getActivity(), list);
        sgListView.setAdapter(groupAdapter);
        sgListView.setOnItemClickListener(this);
        sgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchGroup();
            }
        });
    }

    /**
     * 模糊搜索群组
     */
    private void searchGroup() {
        String keyword = sgEdit.getText().toString();
        // Empty text shows a prompt and sends no request; text made only of spaces is not empty
        // and is sent as it is.
        if (TextUtils.isEmpty(keyword)) {
            toastMsg(getActivity(), "请输入关键字");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("keyword", keyword);
            HttpUtil.getInstance(getActivity()).post("http://api.example:8080/community/im/searchGroup", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("搜索群组", responseInfo.result);
                    // isSuccess judges the raw body; when it fails, the body is passed to
                    // httpToast and the list and keyboard stay as they were.
                    if (isSuccess(responseInfo.result)) {
                        // The body is parsed twice: first as an object to get its data array, then
                        // that array's JSON text is parsed into a list of GroupInfo.
                        list = JSON.parseArray((JSON.parseObject(responseInfo.result)).getJSONArray("data").toString(), GroupInfo.class);
                        groupAdapter.updateData(list);
                        // The keyboard is hidden only after results arrive, so an unsuccessful
                        // search leaves it open for editing.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(sgEdit.getWindowToken(), 0);
                        }
                    } else {
                        httpToast(getActivity(), responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's adapter, not the list field; this GroupInfo is the
        // app's own bean, which must be Serializable to go into the Bundle.
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupInfo", groupInfo);
        startActivity(getActivity(), GroupDetails.class, bundle);
    }
}
