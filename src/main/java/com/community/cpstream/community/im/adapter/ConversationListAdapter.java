/*
 * Binds JPush Conversation objects to list rows and keeps a draft text per conversation, keyed by
 * conversation id. Every mutator, whether it changes the list or the draft map, ends with
 * notifyDataSetChanged, so callers never need to redraw by hand. getView prefers a non-empty draft
 * over the latest message text, formats the last message time, and caps the unread badge.
 */
package com.community.cpstream.community.im.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;

import com.community.cpstream.community.R;
import com.community.cpstream.community.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近会话列表：标题、最新消息（有草稿时显示草稿）、时间、未读数。
 * 列表就是 MessageFragment 传入的 data，增删都在这个列表上进行。
 */
public class ConversationListAdapter extends BaseAdapter {

    private List<Conversation> mList;
    private LayoutInflater inflater;
    /** 会话 id -> 草稿 */
    private Map<String, String> draftMap = new HashMap<>();

    /**
     * @param densityDpi 屏幕密度（行内尺寸由布局的 dp 决定）
     */
    public ConversationListAdapter(Activity context, List<Conversation> list, int densityDpi) {
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 将该会话移到列表顶部（不在列表中则加入）
     */
    public void setToTop(Conversation conv) {
        if (conv == null) {
            return;
        }
        // remove relies on Conversation.equals. If conv is not in the list nothing is removed and
        // it is simply inserted at index 0, so one call both promotes an existing conversation and
        // adds a new one.
        mList.remove(conv);
        mList.add(0, conv);
        notifyDataSetChanged();
    }

    /**
     * 加入新会话，已在列表中时不重复加入
     */
    public void addNewConversation(Conversation conv) {
        // The contains check prevents duplicates; unlike setToTop, a conversation that is already
        // listed keeps its position.
        if (conv != null && !mList.contains(conv)) {
            mList.add(0, conv);
            notifyDataSetChanged();
        }
    }

    /**
     * 从列表删除该群的会话
     */
    public void deleteConversation(long groupId) {
        String target = String.valueOf(groupId);
        // Only group conversations whose target id equals the decimal string of groupId match, so
        // 1024 matches targetId "1024". The first match is removed together with its draft, and
        // the method returns at once, so at most one entry goes per call.
        for (int i = 0; i < mList.size(); i++) {
            Conversation conv = mList.get(i);
            if (conv.getType() == ConversationType.group && target.equals(conv.getTargetId())) {
                mList.remove(i);
                draftMap.remove(conv.getId());
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void putDraftToMap(String convId, String draft) {
        // A null or empty draft is still stored, but getView treats it as no draft because it
        // checks TextUtils.isEmpty.
        draftMap.put(convId, draft);
        notifyDataSetChanged();
    }

    public void delDraftFromMap(String convId) {
        draftMap.remove(convId);
        notifyDataSetChanged();
    }

    /**
     * 该会话的草稿，没有时为 null
     */
    public String getDraft(String convId) {
        return draftMap.get(convId);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not a conversation id, so ids change whenever setToTop or
        // deleteConversation reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Info info;
        // A new row inflates the layout once and caches its four views in an Info tag; recycled
        // rows reuse that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_conversation, null);
            info = new Info();
            info.title = (TextView) convertView.findViewById(R.id.convTitle);
            info.content = (TextView) convertView.findViewById(R.id.convContent);
            info.time = (TextView) convertView.findViewById(R.id.convTime);
            info.unread = (TextView) convertView.findViewById(R.id.convUnread);
            convertView.setTag(info);
        } else {
            info = (Info) convertView.getTag();
        }
        Conversation conv = mList.get(position);
        info.title.setText(conv.getTitle());

        String draft = draftMap.get(conv.getId());
        if (!TextUtils.isEmpty(draft)) {
            info.content.setText("[草稿] " + draft);
        } else {
            info.content.setText(conv.getLatestText());
        }

        long date = conv.getLastMsgDate();
        // A date of 0 or less means there is no last message, and the time is left blank.
        info.time.setText(date > 0 ? TimeUtil.getTime(date) : "");

        int unread = conv.getUnReadMsgCnt();
        // Counts above 99 show "99+", so 150 shows "99+" and 7 shows "7". Zero hides the badge,
        // which must be done explicitly because a recycled row may still show an earlier count.
        if (unread > 0) {
            info.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            info.unread.setVisibility(View.VISIBLE);
        } else {
            info.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    class Info {
        TextView title;
        TextView content;
        TextView time;
        TextView unread;
    }
}
