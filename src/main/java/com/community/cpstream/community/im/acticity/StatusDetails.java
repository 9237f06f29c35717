/*
 * Shows one status post passed in through the "statusInfo" intent extra, then reloads it from the
 * server whenever the activity comes to the foreground. initData fills the header, like button and
 * up to three image views from the extra and attaches the comment adapter. getDetails replaces
 * statusInfo with the server copy, refreshes the like state and counts, adds a delete action when
 * the post is the user's own, and loads comments into the adapter. The like, comment, reply and
 * delete requests all read the shared statusInfo field. The comment screens are started for a
 * result, so a RESULT_OK return reloads the details.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.im.adapter.StatusCommentAdapter;
import com.community.cpstream.community.im.bean.ImageInfo;
import com.community.cpstream.community.im.bean.StatusInfo;
import com.community.cpstream.community.im.fragment.StatusFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 */
public class StatusDetails extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.sdScrollview)
    private ScrollView scrollView;
    @ViewInject(R.id.statusIcon)
    private ImageView statusIcon;
    @ViewInject(R.id.statusNick)
    private TextView statusNick;
    @ViewInject(R.id.statusDate)
    private TextView statusDate;
    @ViewInject(R.id.statusContent)
    private TextView statusContent;
    @ViewInject(R.id.statusDetailsImg1)
    private ImageView statusDetailsImg1;
    @ViewInject(R.id.statusDetailsImg2)
    private ImageView statusDetailsImg2;
    @ViewInject(R.id.statusDetailsImg3)
    private ImageView statusDetailsImg3;
    @ViewInject(R.id.statusLikeNum)
    private TextView statusLikeNum;
    @ViewInject(R.id.statusReplyNum)
    private TextView statusReplyNum;
    @ViewInject(R.id.sdlikeBtn)
    private Button sdlikeBtn;
    @ViewInject(R.id.sdCommBtn)
    private Button sdCommBtn;
    @ViewInject(R.id.statusDetailsLinear)
    private LinearLayout statusDetailsLinear;
    /**
     * Made visible by getDetails only when the server returns at least one comment.
     */
    @ViewInject(R.id.sdcListview)
    private NoScrollListView listView;
    /**
     * Built in initData over commentList, and later filled through updateData with each non-empty
     * comment list from the server.
     */
    private StatusCommentAdapter statusCommentAdapter = null;
    /**
     * Starts as the intent extra and is replaced after each successful getDetails, so later like,
     * comment and delete requests use the server copy.
     */
    private StatusInfo statusInfo = null;
    /**
     * Kept as a field so the confirm listener created inside the dialog call can dismiss the
     * dialog it belongs to.
     */
    private Dialog dialog; //删除对话框

    private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
    /**
     * Used for both comment launches; onActivityResult reloads only when this code comes back.
     */
    private int STATUS_REQUEST_CODE = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData, because initData writes to the views of this layout.
        setContentView(R.layout.activity_status_details);
        setTitleText("动态详情");
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the foreground, so counts and comments
        // are reloaded each time the screen is shown.
        getDetails();
    }

    @Override
    public void initData() {
        // The extra is required: without it statusInfo is null and the next line throws.
        statusInfo = (StatusInfo) getIntent().getSerializableExtra("statusInfo");
        statusNick.setText(statusInfo.getNick());
        statusDate.setText(TimeUtil.getTime(statusInfo.getDate()));
        statusContent.setText(statusInfo.getContent());
        // Concatenating with "" makes a String, so setText shows the count as text instead of
        // treating a number as a resource id.
        statusLikeNum.setText("" + statusInfo.getLikeNum());
        statusReplyNum.setText("" + statusInfo.getReplyNum());
        CommunityApplication.getInstance().getBitmapUtils().display(statusIcon, statusInfo.getHead());

        // A value of 1 means the user has already liked the post, so the button is made
        // unclickable to stop like() being sent twice.
        if (statusInfo.getIsLike() == 1) { //是否赞过
            sdlikeBtn.setFocusable(false);
            sdlikeBtn.setClickable(false);
            sdlikeBtn.setText("已点赞");
        } else {
            sdlikeBtn.setText("点赞");
        }
        List<ImageInfo> imgs = statusInfo.getImgs();
        // One image fills the first view, two fill the first two, and three or more fill all
        // three. For example, with five images, views 1 to 3 show indices 0 to 2. Only the first
        // three images get a thumbnail, but the full list goes to the viewer through the tags.
        if (imgs != null && imgs.size() > 0) {
            statusDetailsLinear.setVisibility(View.VISIBLE);
            if (imgs.size() == 1) {
                setImgs(imgs, statusDetailsImg1, 0);
            } else if (imgs.size() == 2) {
                setImgs(imgs, statusDetailsImg1, 0);
                setImgs(imgs, statusDetailsImg2, 1);
            } else {
                setImgs(imgs, statusDetailsImg1, 0);
                setImgs(imgs, statusDetailsImg2, 1);
                setImgs(imgs, statusDetailsImg3, 2);
            }
            // The whole list is tagged on all three views, so a tap opens the viewer with every
            // image and not just the one tapped.
            statusDetailsImg1.setTag(imgs);
            statusDetailsImg2.setTag(imgs);
            statusDetailsImg3.setTag(imgs);
            statusDetailsImg1.setOnClickListener(ocl);
            statusDetailsImg2.setOnClickListener(ocl);
            statusDetailsImg3.setOnClickListener(ocl);
        }

        statusCommentAdapter = new StatusCommentAdapter(this, commentList);
        listView.setAdapter(statusCommentAdapter);
        listView.setOnItemClickListener(this);
        scrollView.smoothScrollTo(0, 0);
    }

    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index comes from the tapped view's id. An id outside the three cases keeps 0.
            int position = 0;
            switch (v.getId()) {
                case R.id.statusDetailsImg1:
                    position = 0;
                    break;
                case R.id.statusDetailsImg2:
                    position = 1;
                    break;
                case R.id.statusDetailsImg3:
                    position = 2;
                    break;
            }
            @SuppressWarnings("unchecked")
            ArrayList<ImageInfo> imgList = (ArrayList<ImageInfo>) v.getTag();
            Intent intent = new Intent(StatusDetails.this, PicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("imgList", imgList);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Hides the view when the image at index has no URL, and otherwise loads it through the
     * application's bitmap loader. index must be below imgs.size().
     */
    private void setImgs(List<ImageInfo> imgs, ImageView imageView, int index) {
        String url = imgs.get(index).getUrl();
        if (url == null || TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            CommunityApplication.getInstance().getBitmapUtils().display(imageView, imgs.get(index).getUrl());
        }
    }

    /**
     * 获取动态详情
     */
    private void getDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("statusId", statusInfo.getStatusId());
        // The progress indicator shown here is dismissed in both the success and the failure
        // callback.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/zone/statusDetails", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("动态详情", responseInfo.result);
                // When the server reports failure, the progress is closed but the screen keeps its
                // earlier values.
                if (isSuccess(responseInfo.result)) {
                    JSONObject data = JSON.parseObject(responseInfo.result).getJSONObject("data");
                    // Parses data.info into a fresh StatusInfo and data.commList into the comment
                    // list.
                    statusInfo = JSON.parseObject(data.getJSONObject("info").toString(), StatusInfo.class);
                    List<CommentInfo> commentInfos = JSON.parseArray(data.getJSONArray("commList").toString(), CommentInfo.class);
                    //设置删除按钮
                    delStatusOrAct();

                    if (statusInfo.getIsLike() == 1) { //是否赞过
                        sdlikeBtn.setFocusable(false);
                        sdlikeBtn.setClickable(false);
                        sdlikeBtn.setText("已点赞");
                    } else {
                        // Unlike initData, this branch re-enables the button, because the server
                        // state may differ from what is currently shown.
                        sdlikeBtn.setFocusable(true);
                        sdlikeBtn.setClickable(true);
                        sdlikeBtn.setText("点赞");
                    }
                    statusLikeNum.setText("" + statusInfo.getLikeNum());
                    statusReplyNum.setText("" + statusInfo.getReplyNum());

                    // An empty comment list leaves the adapter and list untouched, so comments
                    // shown before stay on screen.
                    if (commentInfos.size() > 0) {
                        statusCommentAdapter.updateData(commentInfos);
                        listView.setVisibility(View.VISIBLE);
                    }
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
     * 设置删除按钮
     */
    private void delStatusOrAct() {
        // Only a value of 1 adds the delete action. For other posts the title bar is left
        // unchanged.
        if (statusInfo.getIsSelf() == 1) { //是否是自己发表的
            setRightText("删除");

            setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only after the user confirms in this dialog.
                    dialog = RemindDialog.showRemindDialog(StatusDetails.this, "确定删除?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
                            // Sends the fixed type "1" with the status id as id.
                            params.addQueryStringParameter("type", "1");
                            params.addQueryStringParameter("id", statusInfo.getStatusId());
                            showDefaulProgress(StatusDetails.this);
                            HttpUtil.getInstance(StatusDetails.this).post("http://app.community.example:8080/community/zone/delStatusOrAct", params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    logMsg("删除", responseInfo.result);
                                    dismissTheProgress();
                                    httpToast(responseInfo.result);
                                    if (isSuccess(responseInfo.result)) {
                                        // The refresh flag is raised only while a StatusFragment
                                        // instance exists. The details screen then closes after a
                                        // successful delete.
                                        if (StatusFragment.statusFragment != null) {
                                            StatusFragment.isRefresh = true;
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
     * 点赞
     */
    private void like() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("statusId", statusInfo.getStatusId());
        showDefaulProgress(StatusDetails.this);
        HttpUtil.getInstance(StatusDetails.this).post("http://app.community.example:8080/community/zone/likeStatus", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("点赞", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // Shows the stored count plus one without changing statusInfo. For example, a
                    // likeNum of 4 shows 5, and the next getDetails replaces it with the server's
                    // value.
                    statusLikeNum.setText("" + (statusInfo.getLikeNum() + 1));
                    sdlikeBtn.setText("已点赞");
                    sdlikeBtn.setFocusable(false);
                    sdlikeBtn.setClickable(false);
                }
                // The server message is shown for both success and failure responses, and the
                // progress is closed afterward.
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * Dispatches on the id of the clicked view: the like button sends a like, and the comment
     * button opens the comment screen.
     */
    public void sdClick(View view) {
        switch (view.getId()) {
            case R.id.sdlikeBtn:
                like();
                break;

            case R.id.sdCommBtn:
                Intent intent = new Intent(this, StatusCommentActivity.class);
                Bundle bundle = new Bundle();
                // flag 2 with type 1 opens a plain comment on the post. Replies to a comment use
                // type 3 and also pass the comment in onItemClick.
                bundle.putInt("flag", 2);
                bundle.putInt("type", 1);
                bundle.putSerializable("statusInfo", statusInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, STATUS_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list's own adapter at the tapped position and sent along as
        // the comment being replied to.
        CommentInfo commentInfo = (CommentInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, StatusCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("statusInfo", statusInfo);
        bundle.putSerializable("commentInfo", commentInfo);
        bundle.putInt("type", 3);
        bundle.putInt("flag", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, STATUS_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for STATUS_REQUEST_CODE triggers a reload. Cancelled or other
        // results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == STATUS_REQUEST_CODE) {
                getDetails();
            }
        }
    }

}
