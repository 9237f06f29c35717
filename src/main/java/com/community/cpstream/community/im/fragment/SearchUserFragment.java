/*
 * Searches users by keyword on the server and lists the matches. Tapping the search label sends
 * the text from suEdit as a keyword parameter to the searchUser endpoint. A successful response's
 * data array is parsed into the app's UserInfo beans and passed to UserAdapter, and then the soft
 * keyboard is hidden. Tapping a result opens PersonalInfo with that UserInfo in a Bundle.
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
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.PersonalInfo;
import com.community.cpstream.community.im.adapter.UserAdapter;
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
 * 查找好友
 */
public class SearchUserFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Lazily created by getInstance and overwritten in onCreateView with whichever instance most
     * recently built its view.
     */
    public static SearchUserFragment searchUserFragment = null;
    private InputMethodManager imm;
    private UserAdapter userAdapter = null;
    /**
     * Empty until the first successful search, which replaces the field with the parsed results;
     * the adapter is built around this initial list.
     */
    private List<UserInfo> list = new ArrayList<>();
    @ViewInject(R.id.suEdit)
    private EditText suEdit;
    @ViewInject(R.id.suSearch)
    private TextView suSearch;
    @ViewInject(R.id.suListView)
    private ListView suListView;

    public static SearchUserFragment getInstance() {
        if (searchUserFragment == null) {
            searchUserFragment = new SearchUserFragment();
        }
        return searchUserFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, null);
        ViewUtils.inject(this, view);
        searchUserFragment = this;
        initData();
        return view;
    }

    private void initData() {
        // The input method manager is kept for hiding the keyboard once results arrive.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        userAdapter = new UserAdapter(getActivity(), list);
        suListView.setAdapter(userAdapter);
        suListView.setOnItemClickListener(this);
        suSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });
    }

    /**
     * 查找好友
     */
    private void getList() {
        String keyword = suEdit.getText().toString();
        // An empty keyword only shows a prompt and makes no request.
        if (TextUtils.isEmpty(keyword)) {
            toastMsg(getActivity(), "请输入关键字");
        } else {
            RequestParams params = new RequestParams();
            // The keyword goes in as a query string parameter even though the request is sent with
            // post.
            params.addQueryStringParameter("keyword", keyword);

            HttpUtil.getInstance(getActivity()).post("http://api.example:8080/community/im/searchUser", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("搜索用户", responseInfo.result);
                    // isSuccess decides from the raw body; when it fails, the body is passed to
                    // httpToast instead.
                    if (isSuccess(responseInfo.result)) {
                        // The data array is pulled out of the response object and its JSON text is
                        // parsed into UserInfo objects, which replace the list field.
                        list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), UserInfo.class);
                        userAdapter.updateData(list);
                        // The keyboard is hidden only when it is active and the search succeeded.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(suEdit.getWindowToken(), 0);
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
        // The tapped item is read from the list view's adapter; UserInfo must be Serializable for
        // putSerializable, and PersonalInfo receives it under the key userInfo.
        UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        startActivity(getActivity(), PersonalInfo.class, bundle);
    }
}
