/*
 * Lists system messages fetched from the server page by page, and lets the user open a message, or
 * delete it after a confirmation. systemMsg sends userId and PAGE, joins the "default" and "apply"
 * arrays from the response's data object and sorts them newest first. It then replaces the
 * adapter's data (type 0) or appends to it (type 1). onRefresh resets PAGE to 1, onLoadMore
 * increments it, and a failed load-more rolls it back. A successful delete, and every onResume,
 * reload the list with type 0.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.MsgAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.RemindDialog;
import com.community.cpstream.community.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 消息界面
 * @package: com.community.cpstream.community.activity
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    @ViewInject(R.id.msgListView)
    private XListView        xListView;
    private MsgAdapter       msgAdapter = null;
    /**
     * Replaced by a new list on each successful fetch, so it holds only the latest response, never
     * the full list.
     */
    private List<MsgInfo>    msgList    = new ArrayList<>();
    /**
     * The page number sent as pageNo. It starts at 1 and is shared by refresh, load-more and
     * onResume.
     */
    private int              PAGE       = 1;
    /**
     * Kept in a field so the confirm button's listener can dismiss the dialog it belongs to.
     */
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitleText("消息中心");
        initData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads with whatever PAGE currently holds. For example, after loading page 2, returning
        // here replaces the list with page 2's items.
        systemMsg(0);
    }


    @Override
    public void initData()
    {
        // The adapter starts empty; data arrives only through systemMsg.
        List<MsgInfo> msglist = new ArrayList<>();
        msgAdapter = new MsgAdapter(this, msglist);
        xListView.setAdapter(msgAdapter);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled and is turned on only when a response yields 15 or more
        // messages.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setOnItemLongClickListener(this);
        xListView.setAutoRefreshing();
    }

    /**
     * 系统消息列表
     */
    public void systemMsg(final int type)
    {
        // Type 0 replaces the adapter's data and type 1 appends to it. On failure, type 1 also
        // undoes the page increment.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId"      , CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("pageNo"      , PAGE + "");

        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/systemMsgList", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                logMsg("系统消息", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    // A fresh list per response means the data appended for type 1 contains only
                    // this page.
                    msgList = new ArrayList<>();
                    // Both "default" and "apply" arrays are read from the same data object and
                    // joined, default items first, before sorting.
                    List<MsgInfo> defaMsgList = JSON.parseArray(
                            JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("default").toString(),
                            MsgInfo.class);
                    List<MsgInfo> applyMsgList = JSON.parseArray(
                            JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("apply").toString(),
                            MsgInfo.class);

                    for (MsgInfo msgInfo : defaMsgList)
                    {
                        msgList.add(msgInfo);
                    }
                    for (MsgInfo msgInfo : applyMsgList)
                    {
                        msgList.add(msgInfo);
                    }

                    // For example, 10 default plus 5 apply messages makes 15, which enables
                    // load-more. Nothing in this class disables it again.
                    if (msgList.size() >= 15)
                    {
                        xListView.setPullLoadEnable(true);
                    }
                    // Sorting covers only this response, so an appended page is ordered within
                    // itself, not merged with earlier pages.
                    sortNewestFirst(msgList);
                    if (type == 0)
                    {
                        msgAdapter.updateData(msgList);
                    }
                    else
                    {
                        msgAdapter.addData(msgList);
                    }
                }
                // Both indicators stop on every response, whether or not isSuccess passes.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again.
                if (type == 1)
                {
                    PAGE--;
                }
            }
        });
    }

    /**
     * 删除消息
     *
     */
    private void deleMsg(String msgId, int msgType)
    {
        // Sends the message id, the user id and the message's type as msgType; on success the list
        // reloads with type 0.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("msgId"       , msgId);
        params.addQueryStringParameter("userId"      , CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("msgType"     , String.valueOf(msgType));
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/delMsg", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                dismissTheProgress();
                httpToast(responseInfo.result);
                logMsg("删除系统消息", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    systemMsg(0);
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    @Override
    public void onRefresh()
    {
        PAGE = 1;
        systemMsg(0);
    }

    @Override
    public void onLoadMore()
    {
        PAGE++;
        systemMsg(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 never opens anything. Other rows are read through parent's adapter, not
        // msgList.
        if (position != 0)
        {
            MsgInfo msgInfo = ( MsgInfo ) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            // Types above 1 pass the whole serialized MsgInfo to MessageDetail. Types 1 and below
            // pass only the title and content to IntroductionActivity.
            if (msgInfo.getType() > 1)
            {
                bundle.putSerializable("msgInfo", msgInfo);
                startActivity(this, MessageDetail.class, bundle);
            }
            else
            {
                bundle.putString("title", msgInfo.getTitle());
                bundle.putString("content", msgInfo.getContent());
                startActivity(this, IntroductionActivity.class, bundle);
            }
        }
    }

    /**
     * 排序
     *
     * @param list
     */
    private void sortNewestFirst(List<MsgInfo> list)
    {
        Collections.sort(list, new Comparator<MsgInfo>()
        {
            @Override
            public int compare(MsgInfo o1, MsgInfo o2)
            {
                long time1 = o1.getTime();
                long time2 = o2.getTime();
                // Descending by time: with time1 = 100 and time2 = 200 it returns 1, so o1 sorts
                // after o2. Comparing instead of subtracting avoids long-to-int overflow.
                return time1 < time2 ? 1 : time1 == time2 ? 0 : -1;
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        final MsgInfo msgInfo = ( MsgInfo ) parent.getAdapter().getItem(position);
        dialog = RemindDialog.showRemindDialog(this, "删除该条消息?", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes before the delete request starts, and deleMsg shows its own
                // progress dialog.
                dialog.dismiss();
                deleMsg(msgInfo.getMsgId(), msgInfo.getType());
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
