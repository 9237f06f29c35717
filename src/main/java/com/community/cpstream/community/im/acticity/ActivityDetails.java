/*
 * Shows one activity with its comments and the actions open to the viewer. initData fills the
 * header views and the comment adapter from the ActivityInfo passed in the intent. getDetails then
 * fetches the full record and the comment list, sets the enter button's label and, for the owner,
 * adds a delete action. adClick routes the enter and comment buttons, and tapping a comment opens
 * StatusCommentActivity as a reply. Both comment paths share one request code, and a RESULT_OK
 * return reloads the details.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.im.adapter.StatusCommentAdapter;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.im.fragment.ActvitiyFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetails extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.activityIcon)
    private CircleImageView activityIcon;//用户头像
    @ViewInject(R.id.activityNick)
    private TextView activityNick;//用户昵称
    @ViewInject(R.id.activityDate)
    private TextView activityDate;//发布时间
    @ViewInject(R.id.activityApply)
    private TextView activityApply;//已报名人数
    @ViewInject(R.id.activityTitle)
    private TextView activityTitle;//活动标题
    @ViewInject(R.id.activityContent)
    private TextView activityContent;//活动内容
    @ViewInject(R.id.adNoListview)
    private NoScrollListView listView;
    @ViewInject(R.id.adCommBtn)
    private Button adCommBtn;
    @ViewInject(R.id.adEnterBtn)
    private Button adEnterBtn;
    @ViewInject(R.id.adScrollview)
    private ScrollView scrollView;

    private StatusCommentAdapter statusCommentAdapter = null;
    /**
     * Holds the intent copy at first and is then replaced by each getDetails response. adClick,
     * onItemClick and the delete request all use whichever copy is current.
     */
    private ActivityInfo activityInfo = null;
    private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
    /**
     * Shared by the comment-button launch and the comment-row launch, so onActivityResult reloads
     * after either one.
     */
    private final int COMMENT_REQUST_CODE = 0x41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        setTitleText("活动详情");
        initData();
        getDetails();
    }

    @Override
    public void initData() {
        // The header texts and avatar are set once from the intent copy; getDetails later replaces
        // activityInfo but does not rewrite them.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        activityNick.setText(activityInfo.getNick());
        activityDate.setText(TimeUtil.getTime(activityInfo.getDate()));
        activityApply.setText(activityInfo.getApplyNum()+"人已报名");
        activityTitle.setText(activityInfo.getTitle());
        activityContent.setText(activityInfo.getContent());

        CommunityApplication.getInstance().getBitmapUtils().display(activityIcon,activityInfo.getHead());
        statusCommentAdapter = new StatusCommentAdapter(this,commentList);
        listView.setAdapter(statusCommentAdapter);
        listView.setOnItemClickListener(this);
        // Scrolls to the top so the activity header shows first, above the comment list.
        scrollView.smoothScrollTo(0,0);

    }

    /**
     * 活动详情
     */
    private void getDetails(){
        // Runs on create and again after a comment screen returns OK. It needs activityInfo
        // already set, because it sends that activity's id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("actiId",activityInfo.getActivityId());
        String url = "http://app.community.example:8080/community/zone/activityDetails";
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("活动详情",responseInfo.result);
                if (isSuccess(responseInfo.result)){
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // data holds info, parsed into a fresh ActivityInfo, and commList, the array
                    // of comments.
                    activityInfo = JSON.parseObject(data.getJSONObject("info").toString(),ActivityInfo.class);
                    List<CommentInfo> infos = JSON.parseArray(data.getJSONArray("commList").toString(),CommentInfo.class);
                    String userId = CommunityApplication.getInstance().getUserInfo().getUserId();
                    // The creator sees the sign-up-list label. Otherwise isEnter 1 gives the
                    // already-signed-up label with focus and clicks turned off, and anyone else
                    // sees the sign-up prompt.
                    if (activityInfo.getUserId().equals(userId)){//活动创建者
                        adEnterBtn.setText("报名列表");
                    }else {
                        if (activityInfo.getIsEnter()==1){//我已报名
                            adEnterBtn.setFocusable(false);
                            adEnterBtn.setClickable(false);
                            adEnterBtn.setText("已报名");
                        }else {//未报名
                            adEnterBtn.setText("立即报名");
                        }
                    }
                    // An empty comment list leaves the adapter and the list view as they were.
                    if (infos.size()>0){
                        statusCommentAdapter.updateData(infos);
                        listView.setVisibility(View.VISIBLE);
                    }

                    // Runs after activityInfo has been replaced on each successful load, so the
                    // delete action follows the latest isSelf value.
                    delStatusOrAct();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * Kept as a field so the confirm listener, which is built before showRemindDialog returns, can
     * dismiss its own dialog.
     */
    private Dialog dialog;

    /**
     * 不是创建者不能删除
     */
    private void delStatusOrAct() {
        // Only isSelf 1 adds the right-side delete action; for anyone else nothing is added.
        if (activityInfo.getIsSelf()==1) {

            setRightText("删除");
            setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog = RemindDialog.showRemindDialog(ActivityDetails.this, "确定删除?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
                            params.addQueryStringParameter("type", "2");
                            params.addQueryStringParameter("id", activityInfo.getActivityId());
                            showDefaulProgress(ActivityDetails.this);
                            String url = "http://app.community.example:8080/community/zone/delStatusOrAct";
                            HttpUtil.getInstance(ActivityDetails.this).post(url, params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    logMsg("删除", responseInfo.result);
                                    dismissTheProgress();
                                    httpToast(responseInfo.result);
                                    // The server message is shown through httpToast in either
                                    // case. On an accepted delete, the live ActvitiyFragment, if
                                    // there is one, is flagged to refresh and this screen closes.
                                    if (isSuccess(responseInfo.result)) {
                                        if (ActvitiyFragment.actvitiyFragment != null) {
                                            ActvitiyFragment.actvitiyFragment.isRefresh = true;
                                        }
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    dismissTheProgress();
                                    toastMsg("请检查网络连接");
                                }
                            });

                        }
                    });
                }
            });

        }

    }


    /**
     * Handles the two buttons by view id, with the current activityInfo placed in the bundle. The
     * creator is sent to ActiApplyMember, and others go to EnterActivity with type 2. The comment
     * button opens StatusCommentActivity for a result, with flag 1 and type 1.
     */
    public void adClick(View view){
        Bundle bundle = new Bundle();
        bundle.putSerializable("activityInfo",activityInfo);
        switch (view.getId()){
            case R.id.adEnterBtn:/** 立即报名 */

                String userId = CommunityApplication.getInstance().getUserInfo().getUserId();
                if(activityInfo.getUserId().equals(userId)){
                    adEnterBtn.setText("报名列表");
                    startActivity(this,ActiApplyMember.class,bundle);
                }else {
                    bundle.putInt("type",2);
                    startActivity(this,EnterActivity.class,bundle);
                }
                break;
            case R.id.adCommBtn:
                Intent intent = new Intent(this, StatusCommentActivity.class);
                bundle.putInt("flag", 1);
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                startActivityForResult(intent,COMMENT_REQUST_CODE);
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row opens StatusCommentActivity for a result with type 3, flag 1, activityInfo and
        // the tapped CommentInfo, under the shared request code.
        CommentInfo commentInfo = (CommentInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this,StatusCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("activityInfo", activityInfo);
        bundle.putSerializable("commentInfo", commentInfo);
        bundle.putInt("type",3);
        bundle.putInt("flag", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent,COMMENT_REQUST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the comment request code reloads the details and comments;
        // cancelled returns change nothing.
        if (resultCode==RESULT_OK&&requestCode==COMMENT_REQUST_CODE){
            getDetails();
        }
    }


}
