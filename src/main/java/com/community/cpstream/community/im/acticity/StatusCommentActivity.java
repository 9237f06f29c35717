/*
 * Sends a comment, or a reply to an existing comment, on a status or an activity. initData reads
 * the target objects and the flag and type extras, then sets the title and hint. The send button
 * trims the text and rejects empty input; reply then posts the text to the status or activity
 * endpoint chosen by flag. On a successful response it marks the status list for reload, returns
 * RESULT_OK and closes, while a network failure only shows a toast and keeps the typed text for
 * another try.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.im.bean.StatusInfo;
import com.community.cpstream.community.im.fragment.StatusFragment;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 评论或回复动态、活动
 * <p>extras: flag 1 活动（activityInfo）/ 2 动态（statusInfo）；type 1 评论 / 3 回复（commentInfo 为被回复的评论）
 */
public class StatusCommentActivity extends BaseActivity {

    private static final int FLAG_ACTIVITY = 1;
    private static final int FLAG_STATUS = 2;
    private static final int TYPE_REPLY = 3;

    @ViewInject(R.id.commentEdit)
    private EditText commentEdit;

    private int flag;
    private int type;
    private StatusInfo statusInfo = null;
    private ActivityInfo activityInfo = null;
    private CommentInfo commentInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_comment);
        setRightText("发送");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    toastMsg(type == TYPE_REPLY ? "回复内容不能为空" : "评论内容不能为空");
                } else {
                    reply(content);
                }
            }
        });
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing flag means a status and a missing type means a plain comment, so a caller that
        // sends neither posts a comment on statusInfo.
        flag = intent.getIntExtra("flag", FLAG_STATUS);
        type = intent.getIntExtra("type", 1);
        statusInfo = (StatusInfo) intent.getSerializableExtra("statusInfo");
        activityInfo = (ActivityInfo) intent.getSerializableExtra("activityInfo");
        commentInfo = (CommentInfo) intent.getSerializableExtra("commentInfo");
        // The reply title and hint need commentInfo. A reply type without it is shown as a
        // comment, and reply likewise leaves out replyUserId in that case.
        if (type == TYPE_REPLY && commentInfo != null) {
            setTitleText("回复");
            // A null nick yields the bare hint "回复：".
            commentEdit.setHint("回复" + (commentInfo.getNick() == null ? "" : commentInfo.getNick()) + "：");
        } else {
            setTitleText("评论");
            commentEdit.setHint("请输入评论内容");
        }
    }

    /**
     * 发送评论或回复
     */
    private void reply(String content) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        String url;
        // Any flag other than 1 is treated as a status, so statusInfo must be present then, and
        // activityInfo must be present when flag is 1.
        if (flag == FLAG_ACTIVITY) {
            params.addQueryStringParameter("activityId", activityInfo.getActivityId());
            url = "http://app.community.example:8080/community/zone/replyActivity";
        } else {
            params.addQueryStringParameter("statusId", statusInfo.getStatusId());
            url = "http://app.community.example:8080/community/zone/replyStatus";
        }
        params.addQueryStringParameter("content", content);
        // replyUserId is what marks the request as a reply to another user's comment; the same
        // endpoint serves both plain comments and replies.
        if (type == TYPE_REPLY && commentInfo != null) {
            params.addQueryStringParameter("replyUserId", commentInfo.getUserId());
        }
        // The progress dialog shown here is dismissed in both callbacks, so it never outlives the
        // request.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("评论", responseInfo.result);
                // The server's message is shown for success and failure alike; only a successful
                // result closes the screen.
                httpToast(responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // Only the status list is flagged; commenting on an activity leaves
                    // ActvitiyFragment.isRefresh unchanged.
                    if (flag == FLAG_STATUS && StatusFragment.statusFragment != null) {
                        StatusFragment.isRefresh = true;//列表里的评论数要更新
                    }
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // comment went through.
                    setResult(RESULT_OK, new Intent());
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
}
