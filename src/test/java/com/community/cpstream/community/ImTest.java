/*
 * Robolectric tests that drive the IM screens end to end against the `backend` store and
 * `JMessageClient` set up by `AppTestSupport`, checking lists, toasts and stored records as each
 * seeded user would see them. Each test signs a user in, starts screens through `start`, acts on
 * views, and often signs in as another user to check the other side. `start` records every
 * controller in `open`. `closeAll` tears them down after each test and on every user switch, so no
 * screen of one user is still alive while another is signed in. Later checks in a test rely on the
 * backend and local IM state that earlier steps left behind.
 */
package com.community.cpstream.community;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.activity.MessageDetail;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.acticity.AddFriendActivity;
import com.community.cpstream.community.im.acticity.ChatActivity;
import com.community.cpstream.community.im.acticity.CreateGroup;
import com.community.cpstream.community.im.acticity.EditHbActivity;
import com.community.cpstream.community.im.acticity.FriendActivity;
import com.community.cpstream.community.im.acticity.GroupDetails;
import com.community.cpstream.community.im.acticity.GroupInfoActivity;
import com.community.cpstream.community.im.acticity.MemberActivity;
import com.community.cpstream.community.im.acticity.OpenHbActivity;
import com.community.cpstream.community.im.acticity.PersonalInfo;
import com.community.cpstream.community.im.adapter.ExpandAdapter;
import com.community.cpstream.community.im.bean.GroupInfo;

import community.server.ImApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.a_2;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The neighbours tab, IM side: recent chats, chat, friends, finding people and groups, groups, red packets. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppTestSupport {

    /**
     * Controllers of the activities started by `start`, in start order. `close` removes the one it
     * destroys, so no controller is torn down twice. `controllerOf` finds only activities started
     * through this list.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /**
     * Runs after each test and is also called by `signInToChat` and `sendInNewestChat`. Clearing
     * the list at the end makes a repeated call do nothing.
     */
    @After
    public void closeAll() {
        // Walking backwards destroys screens in reverse start order, so a screen opened from
        // another goes before its opener, as when a back stack unwinds.
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).pause().stop().destroy();
        }
        open.clear();
    }

    @Test
    public void recentChatsShowNewestFirstOpenDeleteWithConfirmAndKeepDrafts() throws Exception {
        signInToChat("1");
        // The chat with user 3 gets a message first and the chat with user 4 second, so
        // newest-first order is 4 then 3.
        send(Conversation.createSingleConversation("3", null), "周末一起打球吗");
        send(Conversation.createSingleConversation("4", null), "明天物业来修水管");
        FriendActivity tab = start(FriendActivity.class, new Intent());
        ListView list = (ListView) tab.findViewById(R.id.msgListview);
        assertEquals("[4, 3]", titles(list));
        // A reply in the older chat moves it back to the top while the same tab stays open, which
        // shows that the recent list refreshes itself.
        send(JMessageClient.getSingleConversation("3", null), "好的，下午三点");
        assertEquals("[3, 4]", titles(list));
        assertEquals("好的，下午三点", text(list.getAdapter(), 0, R.id.convContent));

        // Position 0 is now the chat with user 3, so the started intent must carry target id 3.
        list.performItemClick(null, 0, 0);
        Intent chat = next(tab, ChatActivity.class);
        assertEquals("3", chat.getStringExtra("targetId"));
        Activity screen = start(chat);
        // Text that is typed and left unsent when the chat closes becomes a draft. The recent row
        // shows it with a prefix, and the next open passes it back in the `draft` extra.
        type(screen, R.id.chatEdit, "还没想好");
        close(screen);
        assertEquals("[草稿] 还没想好", text(list.getAdapter(), 0, R.id.convContent));
        list.performItemClick(null, 0, 0);
        assertEquals("还没想好", shadowOf(tab).getNextStartedActivity().getStringExtra("draft"));

        // Position 1 is the chat with user 4. The listener returning true, together with no
        // activity having started, shows that the long press did not also act as an item click.
        assertTrue("a long press is consumed, no chat opens under the dialog",
                list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        assertNull(shadowOf(tab).getNextStartedActivity());
        confirm("确定要删除该条消息?");
        assertEquals("已删除", toast());
        assertEquals("[3]", titles(list));
        // Deleting removes the local IM conversation as well as the row.
        assertNull(JMessageClient.getSingleConversation("4", null));
    }

    @Test
    public void chatWithAUserAndAGroupReachesTheOtherSide() throws Exception {
        // Going by the note on the group info test, fetching groups syncs IM group membership.
        // User 3 fetches first so that its side of the group can receive the group message sent
        // later.
        signInToChat("3");
        ListView groupsOf3 = (ListView) start(FriendActivity.class, new Intent()).findViewById(R.id.groupListView);
        waitUntil(() -> groupsOf3.getAdapter().getCount() == 2);

        signInToChat("1");
        Activity info = start(PersonalInfo.class, new Intent().putExtra("userInfo", person("3")));
        click(info, R.id.piChat);
        Activity chat = start(shadowOf(info).getNextStartedActivity());
        assertEquals("王建国", title(chat));
        // Sending with an empty box only shows a prompt; nothing reaches the message list.
        click(chat, R.id.chatSend);
        assertEquals("请输入消息内容", toast());
        type(chat, R.id.chatEdit, "你好，我是张晓明");
        click(chat, R.id.chatSend);
        ListView messages = (ListView) chat.findViewById(R.id.chatListView);
        // Sending is asynchronous, so the row count is polled. The sender of your own row is
        // labelled as self, not by name.
        waitUntil(() -> messages.getAdapter().getCount() == 1);
        assertEquals("你好，我是张晓明", text(messages.getAdapter(), 0, R.id.chatMsgContent));
        assertEquals("我", text(messages.getAdapter(), 0, R.id.chatMsgName));

        FriendActivity tab = start(FriendActivity.class, new Intent());
        ListView groups = (ListView) tab.findViewById(R.id.groupListView);
        waitUntil(() -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        Activity groupChat = start(shadowOf(tab).getNextStartedActivity());
        assertEquals("阳光花园业主群", title(groupChat));
        type(groupChat, R.id.chatEdit, "今晚七点业主大会");
        click(groupChat, R.id.chatSend);

        signInToChat("3");
        FriendActivity tabOf3 = start(FriendActivity.class, new Intent());
        ListView recent = (ListView) tabOf3.findViewById(R.id.msgListview);
        // For user 3 the group chat is the newest, so it sits above the single chat from user 1,
        // which is titled by its id. That chat counts the one message not yet read.
        assertEquals("[阳光花园业主群, 1]", titles(recent));
        assertEquals("今晚七点业主大会", text(recent.getAdapter(), 0, R.id.convContent));
        assertEquals("1", text(recent.getAdapter(), 1, R.id.convUnread));
        recent.performItemClick(null, 1, 1);
        Activity fromOne = start(shadowOf(tabOf3).getNextStartedActivity());
        ListView received = (ListView) fromOne.findViewById(R.id.chatListView);
        assertEquals("你好，我是张晓明", text(received.getAdapter(), 0, R.id.chatMsgContent));
    }

    @Test
    public void friendsByGroupOpenTheirProfileAndAFriendRequestIsAgreedInTheMessageCentre() throws Exception {
        signInToChat("1");
        FriendActivity tab = start(FriendActivity.class, new Intent());
        ExpandableListView friends = (ExpandableListView) tab.findViewById(R.id.friendExpandList);
        // The friends arrive asynchronously in two friend groups, each header showing online over
        // total.
        waitUntil(() -> friends.getExpandableListAdapter().getGroupCount() == 2);
        settle(); // onResume asks for the friends a second time, which would fold the list again
        assertEquals("我的好友 0/1: 王建国; 邻居 0/1: 赵丽; ", friendsText(friends));
        // With group 0 expanded, flat position 0 is its header and position 1 is its first child,
        // so this opens that friend's profile.
        friends.expandGroup(0);
        friends.performItemClick(null, 1, 0);
        Activity profile = start(shadowOf(tab).getNextStartedActivity());
        assertTrue(profile instanceof PersonalInfo);
        assertEquals("王建国 性别：男 小区：阳光花园", text(profile, R.id.piNick) + " " + text(profile, R.id.piSex) + " "
                + text(profile, R.id.piCommunity));
        clickForToast(profile, R.id.piAddFriend, "你们已经是好友了");
        ((ExpandAdapter) friends.getExpandableListAdapter()).clearData(); // the first group is still open
        // After `clearData` no group rows are left, so the text is empty.
        assertEquals("", friendsText(friends));

        click(tab, R.id.searchUser);
        Activity add = start(shadowOf(tab).getNextStartedActivity());
        type(add, R.id.suEdit, "李芳");
        click(add, R.id.suSearch);
        ListView found = (ListView) add.findViewById(R.id.suListView);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Activity stranger = start(shadowOf(add).getNextStartedActivity());
        // The first press sends a request. The second finds the pending one and refuses to send a
        // duplicate.
        clickForToast(stranger, R.id.piAddFriend, "好友申请已发送");
        clickForToast(stranger, R.id.piAddFriend, "已发送过好友申请，请等待对方同意");
        // The newest system message addressed to user 2 is the request, checked field by field as
        // the backend stored it.
        JSONObject request = newest("sysmsgs", "userId", "2");
        assertEquals("1 2 1 好友申请", request.getString("senderId") + " " + request.getIntValue("type") + " "
                + request.getIntValue("status") + " " + request.getString("title"));

        signInToChat("2");
        // The detail screen is given the stored record after a JSON round trip into `MsgInfo`.
        Activity detail = start(MessageDetail.class,
                new Intent().putExtra("msgInfo", JSON.parseObject(request.toJSONString(), MsgInfo.class)));
        assertEquals("好友申请", title(detail));
        // The reset means that only a toast raised by agreeing ends the wait. Its text is not
        // checked.
        ShadowToast.reset();
        click(detail, R.id.applyAgree);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        ExpandableListView mine = (ExpandableListView) start(FriendActivity.class, new Intent()).findViewById(R.id.friendExpandList);
        // Agreeing adds the friendship on user 2's side too, so user 2's list now holds user 1
        // beside the friend it had.
        waitUntil(() -> mine.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("我的好友 0/2: 陈小东 张晓明; ", friendsText(mine));
    }

    @Test
    public void findPeopleAndGroupsSeeMembersAndAskToJoin() throws Exception {
        signInToChat("2");
        Activity add = start(AddFriendActivity.class, new Intent());
        // An empty keyword and a keyword with no match each stop at a toast before any list
        // appears.
        click(add, R.id.suSearch);
        assertEquals("请输入关键字", toast());
        type(add, R.id.suEdit, "无此人");
        clickForToast(add, R.id.suSearch, "没有找到该用户");
        // A one-character keyword is enough to match a single user by name. Name and sex symbol
        // are read from one row.
        type(add, R.id.suEdit, "王");
        click(add, R.id.suSearch);
        ListView users = (ListView) add.findViewById(R.id.suListView);
        waitUntil(() -> users.getAdapter().getCount() == 1);
        assertEquals("王建国♂", text(users.getAdapter(), 0, R.id.suName) + text(users.getAdapter(), 0, R.id.suSex));
        users.performItemClick(null, 0, 0);
        // The profile intent is only inspected, not started. It carries the found user as a
        // serialized `UserInfo`.
        Intent profile = next(add, PersonalInfo.class);
        assertEquals("3", ((UserInfo) profile.getSerializableExtra("userInfo")).getUserId());

        type(add, R.id.sgEdit, "阳光花园");
        click(add, R.id.sgSearch);
        ListView groups = (ListView) add.findViewById(R.id.sgListView);
        waitUntil(() -> groups.getAdapter().getCount() == 1);
        assertEquals("阳光花园业主群", text(groups.getAdapter(), 0, R.id.child_name));
        groups.performItemClick(null, 0, 0);
        Activity details = start(shadowOf(add).getNextStartedActivity());
        assertTrue(details instanceof GroupDetails);
        // The apply button becoming visible is the sign that the group's details have loaded. Only
        // after that is the member count checked.
        waitUntil(() -> details.findViewById(R.id.groupApplyAdd).getVisibility() == View.VISIBLE);
        assertEquals("人数：2人", text(details, R.id.groupNum));

        click(details, R.id.groupSeeMem);
        Activity members = start(shadowOf(details).getNextStartedActivity());
        assertTrue(members instanceof MemberActivity);
        ListView memberList = (ListView) members.findViewById(R.id.memberList);
        // `rows` is used here instead of `getAdapter`. The flat position of the first member is
        // offset by the list's header views, so clicking at `getHeaderViewsCount()` opens user 1,
        // the first member.
        waitUntil(() -> rows(memberList).getCount() == 2);
        ListAdapter memberRows = rows(memberList);
        assertEquals("张晓明 王建国", text(memberRows, 0, R.id.child_name) + " " + text(memberRows, 1, R.id.child_name));
        memberList.performItemClick(null, memberList.getHeaderViewsCount(), 0);
        assertEquals("1", ((UserInfo) shadowOf(members).getNextStartedActivity().getSerializableExtra("userInfo")).getUserId());

        clickForToast(details, R.id.groupApplyAdd, "申请已发送，请等待群主同意");
        // The join request goes to user 1 and records sender 2 and group 1. The next press is
        // refused as already applied.
        JSONObject request = newest("sysmsgs", "userId", "1");
        assertEquals("2 1 4", request.getString("senderId") + " " + request.getString("groupId") + " " + request.getIntValue("type"));
        clickForToast(details, R.id.groupApplyAdd, "已申请过，请等待群主同意");
    }

    @Test
    public void groupsPageOpensTheGroupChatAndCreatingAGroupNeedsANameAndAnIcon() throws Exception {
        signInToChat("1");
        FriendActivity tab = start(FriendActivity.class, new Intent());
        ListView groups = (ListView) tab.findViewById(R.id.groupListView);
        waitUntil(() -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        // Opening a group from the groups page starts a group chat keyed by the numeric group id,
        // not by a target user.
        Intent chat = next(tab, ChatActivity.class);
        assertTrue(chat.getBooleanExtra("isGroup", false));
        assertEquals(1L, chat.getLongExtra("groupId", 0));
        // The local IM store already knows the group's name, so fetching the groups page synced
        // it.
        assertEquals("阳光花园业主群", JMessageClient.getGroupInfo(1).getGroupName());

        click(tab, R.id.friendAdd);
        // The add menu is a `PopupWindow` held in a private field, read by reflection to reach its
        // create item.
        PopupWindow menu = ReflectionHelpers.getField(tab, "popupWindow");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.createActivity).performClick();
        Activity create = start(shadowOf(tab).getNextStartedActivity());
        assertTrue(create instanceof CreateGroup);
        // The name is checked first, then the icon. The reset between the two makes the wait match
        // only the icon prompt.
        clickRight(create);
        assertEquals("群名称不能为空", toast());
        type(create, R.id.cgName, "三栋邻里");
        ShadowToast.reset();
        clickRight(create);
        waitForToast("请上传群图标");

        cameraAndGallery();
        click(create, R.id.cgUpLoad);
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick();
        // No picker runs under Robolectric, so the request for a result is answered by hand with a
        // local file URI.
        ShadowActivity.IntentForResult picking = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("icon.png"))));
        clickRight(create);
        waitForToast("创建成功");
        assertTrue(create.isFinishing());
        // The created group is stored with user 1 as owner, an uploaded icon path, and the creator
        // as its only member.
        JSONObject group = backend.store().find("groups", "groupName", "三栋邻里");
        assertEquals("1", group.getString("ownerId"));
        assertTrue(group.getString("icon").contains("/community/upload/"));
        assertEquals(1, backend.store().findAll("groupMembers", "groupId", group.getString("groupId")).size());

        // Pausing and resuming the tab fetches the groups again. That both lists the new group and
        // syncs it into the IM store.
        controllerOf(tab).pause().resume();
        waitUntil(() -> groups.getAdapter().getCount() == 2);
        assertEquals("三栋邻里", JMessageClient.getGroupInfo(group.getLongValue("groupId")).getGroupName());
    }

    /**
     * The group chat follows the backend's members whenever an app fetches its groups (邻里):
     * leaving and dissolving end it, joining opens it.
     */
    @Test
    public void groupInfoShowsMembersInvitesFriendsLetsAMemberLeaveAndTheFounderDissolve() throws Exception {
        signInToChat("1");
        Activity chat = start(ChatActivity.class, new Intent().putExtra("isGroup", true).putExtra("groupId", 1L)
                .putExtra("name", "阳光花园业主群"));
        // The right title-bar button of a group chat opens that group's info screen.
        clickRight(chat);
        Activity info = start(shadowOf(chat).getNextStartedActivity());
        assertTrue(info instanceof GroupInfoActivity);
        waitUntil(() -> info.findViewById(R.id.groupInfoLinear).getVisibility() == View.VISIBLE);
        // For the founder the leave button offers to dissolve the group. `SeeMember` opens the
        // member screen with type 1.
        assertEquals("阳光花园业主群 人数：2人 解散该群", text(info, R.id.groupInfoName) + " " + text(info, R.id.groupInfoNum)
                + " " + text(info, R.id.awayGroup));
        click(info, R.id.SeeMember);
        assertEquals(1, shadowOf(info).getNextStartedActivity().getIntExtra("type", 0));

        // Adding a friend of user 1 straight into the store gives the invite list three rows. Row
        // 0 is already a member, and rows 1 and 2 are not.
        backend.store().list("friends").add(JSON.parseObject("{'userId':'1','friendId':'5','groupId':'2'}"));
        click(info, R.id.inviteFriends);
        Activity invite = start(shadowOf(info).getNextStartedActivity());
        assertEquals("好友列表", title(invite));
        ListView friends = (ListView) invite.findViewById(R.id.memberList);
        ListAdapter friendRows = rows(friends);
        waitUntil(() -> friendRows.getCount() == 3);
        View member = friendRows.getView(0, null, friends);
        View other = friendRows.getView(1, null, friends);
        assertEquals("王建国", text(member, R.id.child_name));
        // A friend who is already in the group has no invite button.
        assertEquals(View.GONE, member.findViewById(R.id.inviteAddBtn).getVisibility());
        TextView inviteButton = (TextView) other.findViewById(R.id.inviteAddBtn);
        assertEquals(View.VISIBLE, inviteButton.getVisibility());
        ShadowToast.reset();
        inviteButton.performClick();
        waitForToast("邀请已发送");
        assertEquals("已发送", inviteButton.getText().toString());
        // Reusing the row 1 view as the convert view for rows 0 and 2 checks that each bind sets
        // the button's visibility and text again, instead of keeping the sent state.
        assertEquals(View.GONE, friendRows.getView(0, other, friends).findViewById(R.id.inviteAddBtn).getVisibility());
        assertEquals("邀请", text(friendRows.getView(2, other, friends), R.id.inviteAddBtn)); // scrolled on to another user
        // The invitation goes to user 4, the friend on row 1, and records sender 1 and group 1.
        JSONObject invitation = newest("sysmsgs", "userId", "4");
        assertEquals("1 1 3", invitation.getString("senderId") + " " + invitation.getString("groupId") + " "
                + invitation.getIntValue("type"));

        signInToChat("3");
        // User 3 is in two groups, and the first listed is group 1. For a plain member the same
        // button offers to leave.
        Activity chatOf3 = groupChat(2);
        clickRight(chatOf3);
        Activity mine = start(shadowOf(chatOf3).getNextStartedActivity());
        waitUntil(() -> mine.findViewById(R.id.groupInfoLinear).getVisibility() == View.VISIBLE);
        assertEquals("退出该群", text(mine, R.id.awayGroup));
        click(mine, R.id.awayGroup);
        confirm("确定要退出该群？");
        waitForToast("已退出该群");
        next(mine, MainActivity.class);
        // Leaving removes user 3 from the backend members, so only the founder remains.
        assertEquals(1, backend.store().findAll("groupMembers", "groupId", "1").size());
        // The newest recent chat is the group just left, and sending there is refused.
        assertEquals("你已不在该群，无法发送", sendInNewestChat("我还在群里吗"));

        signInToChat("4");
        Activity accept = start(MessageDetail.class,
                new Intent().putExtra("msgInfo", JSON.parseObject(invitation.toJSONString(), MsgInfo.class)));
        // Accepting the invitation from the message detail joins user 4 to group 1.
        clickForToast(accept, R.id.applyAgree, "已加入该群");

        signInToChat("1");
        Activity groupChat = groupChat(1);
        type(groupChat, R.id.chatEdit, "周二清洗水箱");
        click(groupChat, R.id.chatSend);
        // Idling lets the send finish before the founder leaves the chat for the info screen.
        shadowOf(Looper.getMainLooper()).idle();
        clickRight(groupChat);
        Activity founder = start(shadowOf(groupChat).getNextStartedActivity());
        waitUntil(() -> founder.findViewById(R.id.groupInfoLinear).getVisibility() == View.VISIBLE);
        click(founder, R.id.awayGroup);
        confirm("确定要解散该群？");
        waitForToast("该群已解散");
        next(founder, MainActivity.class);
        // Dissolving keeps the group record and sets its `valid` flag to 0.
        assertEquals(0, backend.store().find("groups", "groupId", "1").getIntValue("valid"));
        assertEquals("你已不在该群，无法发送", sendInNewestChat("还能发吗"));

        signInToChat("4");
        // User 4, who joined before the message, received it. User 3, who left earlier, has no
        // latest text in that conversation.
        assertEquals("周二清洗水箱", JMessageClient.getGroupConversation(1).getLatestText());
        signInToChat("3");
        assertEquals("", JMessageClient.getGroupConversation(1).getLatestText());
    }

    @Test
    public void aRedPacketIsSentFromTheChatAndOpenedFromItsMessage() throws Exception {
        signInToChat("1");
        Activity chat = start(ChatActivity.class, new Intent().putExtra("isGroup", false).putExtra("targetId", "3"));
        click(chat, R.id.chatHb);
        ShadowActivity.IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
        Activity hb = start(edit.intent);
        assertTrue(hb instanceof EditHbActivity);
        // Creating with nothing typed still finishes, so a red packet is sent with the greeting
        // shown below.
        click(hb, R.id.createHbBtn);
        assertTrue(hb.isFinishing());
        // Robolectric does not deliver results between activities, so the editor's result code and
        // intent are passed to the chat by hand.
        shadowOf(chat).receiveResult(edit.intent, shadowOf(hb).getResultCode(), shadowOf(hb).getResultIntent());
        ListView messages = (ListView) chat.findViewById(R.id.chatListView);
        waitUntil(() -> messages.getAdapter().getCount() == 1);
        // The message row adds a tap prompt under the greeting, while the conversation's latest
        // text keeps only the prefixed greeting.
        assertEquals("[红包]恭喜发财，大吉大利\n点击领取红包", text(messages.getAdapter(), 0, R.id.chatMsgContent));
        assertEquals("[红包]恭喜发财，大吉大利", JMessageClient.getSingleConversation("3", null).getLatestText());
        messages.performItemClick(null, 0, 0);
        Activity opened = start(shadowOf(chat).getNextStartedActivity());
        assertTrue(opened instanceof OpenHbActivity);
        assertTrue(texts(opened.getWindow().getDecorView()).contains("恭喜发财，大吉大利"));
    }

    @Test
    public void tappingTheChatNotificationOpensTheChatAndImErrorsAreExplained() throws Exception {
        signInToChat("3");
        Activity chat = start(ChatActivity.class, new Intent().putExtra("isGroup", false).putExtra("targetId", "1"));
        type(chat, R.id.chatEdit, "在吗");
        click(chat, R.id.chatSend);
        // Idling lets the send complete before the user switch.
        shadowOf(Looper.getMainLooper()).idle();

        signInToChat("1");
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Signing in as user 1 delivers the waiting message as exactly one notification.
        assertEquals(1, shown.size());
        assertEquals("在吗", shadowOf(shown.get(0)).getContentText().toString());
        // Sending the content intent and idling records the start on the application, not on any
        // activity. That is why it is read from the application's shadow.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("3", tapped.getStringExtra("targetId"));
        Activity opened = start(tapped);
        ListView messages = (ListView) opened.findViewById(R.id.chatListView);
        assertEquals("在吗", text(messages.getAdapter(), 0, R.id.chatMsgContent));

        // Logging out of IM only, while the chat stays open, makes the next send fail with a toast
        // and leaves the list at its single row.
        JMessageClient.logout();
        type(opened, R.id.chatEdit, "还在吗");
        click(opened, R.id.chatSend);
        waitForToast("尚未登录聊天，请重新登录");
        assertEquals(1, messages.getAdapter().getCount());
    }

    /** A version-4 store: member lists of user ids, no group owner, message tables without the newer columns. */
    @Test
    public void aVersionFourStoreIsUpgradedWhenOpened() throws Exception {
        // Builds a version-4 `jmessage.db` by hand, then checks that `JMessageClient.init`
        // upgrades it in place to version 5.
        Context app = RuntimeEnvironment.getApplication();
        // The value read into `key` is written as the appkey of every old row and is expected back
        // inside the rewritten member list.
        String key = a_2.f_2;
        // Deleting any existing store first makes sure the file opened below starts with exactly
        // this schema.
        app.deleteDatabase("jmessage.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("jmessage.db"), null);
        old.execSQL("CREATE TABLE jpush_user (uid INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, "
                + "appkey TEXT NOT NULL, password TEXT, avatar TEXT, UNIQUE (username, appkey))");
        old.execSQL("CREATE TABLE jpush_group (group_id INTEGER PRIMARY KEY, group_name TEXT, group_desc TEXT, group_members TEXT)");
        old.execSQL("CREATE TABLE jpush_conversation (id INTEGER PRIMARY KEY AUTOINCREMENT, owner_uid INTEGER NOT NULL, "
                + "type TEXT NOT NULL, target_id TEXT NOT NULL, target_appkey TEXT NOT NULL, msg_table_name TEXT, "
                + "unread_cnt INTEGER NOT NULL DEFAULT 0, last_msg_date INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (owner_uid, type, target_id, target_appkey))");
        old.execSQL("CREATE TABLE jpush_msg_1 (msg_id INTEGER PRIMARY KEY AUTOINCREMENT, from_name TEXT, "
                + "direct TEXT NOT NULL, content TEXT, create_time INTEGER NOT NULL)");
        // Old uid 1 is username '1' and uid 2 is username '3'. The upgrade needs this table to
        // turn the member ids into full entries.
        old.execSQL("INSERT INTO jpush_user (uid, username, appkey) VALUES (1, '1', ?), (2, '3', ?)", new Object[] { key, key });
        old.execSQL("INSERT INTO jpush_group VALUES (1, '阳光花园业主群', '', '[1,2]')");
        old.execSQL("INSERT INTO jpush_conversation (id, owner_uid, type, target_id, target_appkey, msg_table_name, unread_cnt, "
                + "last_msg_date) VALUES (1, 1, 'group', '1', ?, 'jpush_msg_1', 1, 1460000000000)", new Object[] { key });
        old.execSQL("INSERT INTO jpush_msg_1 (from_name, direct, content, create_time) VALUES ('3', 'receive', '明早停水', 1460000000000)");
        old.setVersion(4);
        old.close();

        JMessageClient.init(app);
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath("jmessage.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Upgraded, group members `[1,2]` become objects with uid, username and appkey taken from
        // `jpush_user`, and the new owner column is null because the old store had no owner.
        assertEquals(5, upgraded.getVersion());
        Cursor group = upgraded.rawQuery("SELECT group_members, group_owner_id FROM jpush_group", null);
        assertTrue(group.moveToFirst());
        assertEquals("[{\"uid\":1,\"username\":\"1\",\"appkey\":\"" + key + "\"},{\"uid\":2,\"username\":\"3\",\"appkey\":\""
                + key + "\"}]", group.getString(0));
        assertTrue(group.isNull(1));
        group.close();
        // Selecting the new columns would throw if the upgrade had not added them. The one message
        // is still there.
        Cursor message = upgraded.rawQuery("SELECT from_appkey, server_message_id, origin_meta FROM jpush_msg_1", null);
        assertEquals(1, message.getCount());
        message.close();
        upgraded.close();

        signInToChat("1");
        Conversation conv = JMessageClient.getConversationList().get(0);
        // The old conversation is usable after the upgrade: title, text and unread count come
        // through, and a reply reaches user 3.
        assertEquals("阳光花园业主群 明早停水 1", conv.getTitle() + " " + conv.getLatestText() + " " + conv.getUnReadMsgCnt());
        send(conv, "收到");
        signInToChat("3");
        assertEquals("收到", JMessageClient.getGroupConversation(1).getLatestText());
    }

    // ------------------------------------------------------------------ steps

    /** Signs the seeded user in to the app and the IM service, with every open screen closed. */
    private void signInToChat(String userId) throws Exception {
        // Closing first means no screen of the previous user is alive when the app and IM sessions
        // switch.
        closeAll();
        signIn(userId);
        imLogin(userId);
    }

    /**
     * Opens 邻里, lets its groups page's reply arrive (until then it shows the list it had before),
     * checks it lists that many groups, and opens the chat of the first (阳光花园业主群).
     */
    private Activity groupChat(int groups) throws Exception {
        FriendActivity tab = start(FriendActivity.class, new Intent());
        ListView list = (ListView) tab.findViewById(R.id.groupListView);
        settle();
        assertEquals(groups, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        return start(next(tab, ChatActivity.class));
    }

    /**
     * After leaving or dissolving, the app closes its screens for the main one; from there 邻里 is
     * opened again (its groups page asks for the groups) and the newest recent chat tried. The toast,
     * if any.
     */
    private String sendInNewestChat(String text) throws Exception {
        closeAll();
        FriendActivity tab = start(FriendActivity.class, new Intent());
        // `settle` gives the tab's requests time to finish before its newest row is clicked.
        settle();
        ((ListView) tab.findViewById(R.id.msgListview)).performItemClick(null, 0, 0);
        Activity chat = start(next(tab, ChatActivity.class));
        ShadowToast.reset();
        type(chat, R.id.chatEdit, text);
        click(chat, R.id.chatSend);
        // Idling lets the send attempt run and raise its toast. The result is null if none was
        // shown after the reset.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static UserInfo person(String userId) {
        // Builds the profile extra the way the server shapes a person: the `ImApi.person` JSON for
        // the stored user is parsed into `UserInfo`.
        JSONObject user = backend.store().find("users", "userId", userId);
        return JSON.parseObject(ImApi.person(backend.store(), user).toJSONString(), UserInfo.class);
    }

    private static void send(Conversation conv, String text) {
        JMessageClient.sendMessage(conv.createSendTextMessage(text));
        // Idling runs the send callback and any list refresh, so assertions right after see the
        // new message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // `setup()` takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : open) {
            // Matches by identity, so only the exact instance that `start` returned is found.
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /** Leaves the screen as the back key would. */
    private void close(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        // Finishing before pausing lets the activity see itself finishing during pause and stop,
        // as it would after the back key.
        activity.finish();
        controller.pause().stop().destroy();
        open.remove(controller);
        // Idling runs work posted while closing, so the opener shows its result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickForToast(Activity activity, int id, String toast) throws Exception {
        // The reset stops a toast left from an earlier step with the same text from ending the
        // wait.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    /** A text of the adapter's row at that position, as it would be drawn. */
    private static String text(Adapter adapter, int position, int id) {
        // The row is inflated fresh with no convert view and no parent, so nothing reused from
        // other rows affects the text.
        return text(adapter.getView(position, null, null), id);
    }

    /**
     * Gives the rows' titles in list order, in `List.toString` form, for example `[4, 3]`.
     */
    private static String titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter(), i, R.id.convTitle));
        }
        return titles.toString();
    }

    /**
     * Gives each group as name, space, online count, colon, then each child name after a space,
     * ending in "; ". An example is "我的好友 0/1: 王建国; ". Children are read from the adapter whether
     * or not the group is expanded, and no groups give "".
     */
    private static String friendsText(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, list);
            out.append(((TextView) group.findViewById(R.id.expand_group_name)).getText()).append(' ')
                    .append(((TextView) group.findViewById(R.id.expand_group_online)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                out.append(' ').append(((TextView) child.findViewById(R.id.child_name)).getText());
            }
            out.append("; ");
        }
        return out.toString();
    }

    @Test
    public void imScreensTellAFailedRequestAndCloseTheirProgress() throws Exception {
        signInToChat("1");
        // Each screen is first loaded while online: group info for founder 1, then group details
        // and a new group with its icon picked for user 2, who signs in to the app only.
        GroupInfoActivity info = start(GroupInfoActivity.class, new Intent().putExtra("groupId", 1L));
        waitUntil(() -> info.findViewById(R.id.groupInfoLinear).getVisibility() == View.VISIBLE);
        signIn("2");
        Intent group = new Intent().putExtra("groupInfo", JSON.parseObject("{'groupId':'1','groupName':'阳光花园业主群'}", GroupInfo.class));
        GroupDetails details = start(GroupDetails.class, group);
        waitUntil(() -> details.findViewById(R.id.groupApplyAdd).getVisibility() == View.VISIBLE);
        cameraAndGallery();
        CreateGroup create = start(CreateGroup.class, new Intent());
        type(create, R.id.cgName, "三栋邻里");
        click(create, R.id.cgUpLoad);
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("icon.png"))));
        settle();

        // From here every request fails. Each action is checked through `assertFailureShown` on
        // the progress dialog of the screen that made it.
        offline();
        click(details, R.id.groupApplyAdd);
        assertFailureShown(details.progressDialog);
        assertFailureShown(start(GroupDetails.class, group).progressDialog);
        clickRight(create);
        assertFailureShown(create.progressDialog);
        // A failed create leaves the screen open, so the form can be sent again.
        assertFalse(create.isFinishing());

        // The same info screen asks to dissolve or to leave depending on who is signed in when the
        // button is pressed: user 1 is asked to dissolve and user 3 to leave.
        for (String[] member : new String[][] {{"1", "确定要解散该群？"}, {"3", "确定要退出该群？"}}) {
            signIn(member[0]);
            click(info, R.id.awayGroup);
            confirm(member[1]);
            assertFailureShown(info.progressDialog);
        }
        // Newly started group info and member screens fail on their first load, for member screens
        // of type 1 and of type 2.
        assertFailureShown(start(GroupInfoActivity.class, new Intent().putExtra("groupId", 1L)).progressDialog);
        for (int type = 1; type <= 2; type++) {
            MemberActivity members = start(MemberActivity.class, new Intent().putExtra("type", type).putExtra("groupId", 1L));
            assertFailureShown(members.progressDialog);
        }
    }
}
