/*
 * Groups three immutable event types sent over EventBus. Each one sets its final fields only in
 * its constructor and exposes getters alone. They carry a single-chat target, a group add or
 * remove, or a draft text.
 */
package com.community.cpstream.community.im.entity;

/**
 * 聊天界面与会话列表之间通过 EventBus 传递的事件
 */
public class Event {

    /**
     * 单聊会话：对方用户名与 appKey
     */
    public static class StringEvent {
        /**
         * A single chat is identified by the pair of target user name and appKey; neither is
         * enough alone.
         */
        private final String targetId;
        private final String appKey;

        public StringEvent(String targetId, String appKey) {
            this.targetId = targetId;
            this.appKey = appKey;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * 群组会话：flag 为 true 时加入列表，为 false 时从列表删除
     */
    public static class LongEvent {
        private final boolean flag;
        private final long groupId;

        public LongEvent(boolean flag, long groupId) {
            this.flag = flag;
            this.groupId = groupId;
        }

        public boolean getFlag() {
            return flag;
        }

        public long getGroupId() {
            return groupId;
        }
    }

    /**
     * 会话草稿：单聊带 targetId 与 appKey，群聊带 groupId（此时 targetId 为 null）
     */
    public static class DraftEvent {
        private final String targetId;
        private final String appKey;
        private final long groupId;
        private final String draft;

        public DraftEvent(String targetId, String appKey, String draft) {
            this.targetId = targetId;
            this.appKey = appKey;
            // Single-chat drafts carry groupId 0, so a receiver can tell the two kinds apart by a
            // null targetId or a zero groupId.
            this.groupId = 0;
            this.draft = draft;
        }

        public DraftEvent(long groupId, String draft) {
            // Group drafts leave both chat identifiers null, so only groupId identifies the
            // conversation.
            this.targetId = null;
            this.appKey = null;
            this.groupId = groupId;
            this.draft = draft;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getAppKey() {
            return appKey;
        }

        public long getGroupId() {
            return groupId;
        }

        public String getDraft() {
            return draft;
        }
    }
}
