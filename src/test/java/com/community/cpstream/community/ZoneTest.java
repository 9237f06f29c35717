/*
 * Robolectric tests that drive the personal space screens, status and topic details, and the
 * comment, sign-up and posting screens against the in-memory store behind backend. Each test signs
 * in as a user id, launches a screen and polls with waitForRows until a list holds an exact row
 * count. It then follows the intent each tap starts into the next screen, checking view text,
 * toasts and the records left in the store. The store and the static StatusFragment.isRefresh flag
 * are shared state. A list screen reloads only after its started screen's result is delivered with
 * receiveResult and it then goes through pause and resume.
 */
package com.community.cpstream.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.im.acticity.ActiApplyMember;
import com.community.cpstream.community.im.acticity.ActivityDetails;
import com.community.cpstream.community.im.acticity.CreateActivtiy;
import com.community.cpstream.community.im.acticity.CreateStatus;
import com.community.cpstream.community.im.acticity.EnterActivity;
import com.community.cpstream.community.im.acticity.MyActivtiy;
import com.community.cpstream.community.im.acticity.MyStatus;
import com.community.cpstream.community.im.acticity.PersonalSpace;
import com.community.cpstream.community.im.acticity.PicActivity;
import com.community.cpstream.community.im.acticity.StatusCommentActivity;
import com.community.cpstream.community.im.acticity.StatusDetails;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.im.bean.StatusInfo;
import com.community.cpstream.community.im.fragment.StatusFragment;
import com.community.cpstream.community.view.FooterView;
import com.community.cpstream.community.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal space jobs of the neighbours tab: statuses, topics, sign-ups and the pictures viewer. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends AppTestSupport {

    /**
     * The status list shows a first page of 15 rows. Tapping the footer appends a page of two, for
     * 17, so position 16 is the last status row.
     */
    @Test
    public void statusesLoadMoreAndOpenTheDetails() throws Exception {
        signIn("1");
        PersonalSpace space = launch(PersonalSpace.class, new Intent());
        // The count must equal 15 exactly, so a page of any other size keeps waitUntil polling
        // rather than passing early.
        XListView list = (XListView) waitForRows(space, R.id.statusListview, 15);
        assertEquals("终于把阳台收拾好了，种了番茄和辣椒。", ((StatusInfo) rows(list).getItem(0)).getContent());
        // The list's own adapter is used here because its last position is the footer cell. As the
        // failure test also shows, that cell's view is a ViewGroup whose first child is the
        // FooterView, and clicking it asks for the next page.
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitForRows(space, R.id.statusListview, 17);
        assertEquals("今天小区的樱花开了，楼下拍了几张，大家有空去看看。", ((StatusInfo) rows(list).getItem(16)).getContent());

        // The click passes no view and id 0. Only the position reaches the list's item handler,
        // which starts StatusDetails for that row.
        list.performItemClick(null, 1, 0);
        StatusDetails details = (StatusDetails) follow(shadowOf(space).getNextStartedActivity());
        ListView comments = waitForRows(details, R.id.sdcListview, 2);
        assertEquals("回复李芳：谢谢，下个月就能吃了。", ((CommentInfo) rows(comments).getItem(1)).getContent());
        // For user 1 the details screen shows the like label with one like counted, and the title
        // bar's right text is the delete label. Contrast likeCommentAndReplyOnAStatus, where user
        // 2 sees an empty right text.
        assertEquals("点赞", text(details, R.id.sdlikeBtn));
        assertEquals("1", text(details, R.id.statusLikeNum));
        assertEquals("删除", rightText(details));
    }

    /**
     * A reload must drop pages already loaded, and a new visit must show statuses and topics added
     * to the store since the last visit.
     */
    @Test
    public void statusesStayCurrentAfterLoadMoreAndOnASecondVisit() throws Exception {
        signIn("1");
        ActivityController<PersonalSpace> first = Robolectric.buildActivity(PersonalSpace.class, new Intent()).setup();
        XListView list = (XListView) waitForRows(first.get(), R.id.statusListview, 15);
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitForRows(first.get(), R.id.statusListview, 17);
        StatusFragment.isRefresh = true; // as a comment, a post or a delete leaves it
        // Pausing and resuming runs onResume, where the set flag is read. The count falling from
        // 17 back to 15 shows that the reload replaces the rows instead of appending a third page.
        first.pause().resume();
        waitForRows(first.get(), R.id.statusListview, 15);
        // The first screen is destroyed fully, so the second visit is a fresh activity and not a
        // resumed one.
        first.pause().stop().destroy();

        // fastjson accepts the single-quoted keys. The status belongs to user 2 and has no
        // pictures and no likes.
        JSONObject status = JSON.parseObject("{'statusId':'99','userId':'2','content':'新的一天','imgs':[],'likes':[]}");
        // The current time is what puts this status at position 0 in the check below. The page
        // still holds 15 rows, so an older status drops off its end.
        backend.store().list("statuses").add(status.fluentPut("date", System.currentTimeMillis()));
        // The topic is cloned so that the fluentPut calls change a copy and not topic 1 itself.
        // The copy then goes in as a new topic with its own id.
        JSONObject topic = (JSONObject) backend.store().find("topics", "activityId", "1").clone();
        backend.store().list("topics").add(topic.fluentPut("activityId", "99").fluentPut("date", System.currentTimeMillis()));
        PersonalSpace again = launch(PersonalSpace.class, new Intent());
        // Both conditions are checked in one poll, because the old page of 15 would already pass
        // the count check alone.
        waitUntil(() -> rows(list(again, R.id.statusListview)).getCount() == 15
                && "新的一天".equals(((StatusInfo) rows(list(again, R.id.statusListview)).getItem(0)).getContent()));
        // The count is five: the four seeded topics seen in
        // topicsListOpensTheDetailsWhereATopicIsCommented plus the copy added above.
        waitForRows(again, R.id.activityListview, 5); // the topics page is made again too
    }

    /**
     * Tapping the second picture of the first status opens the viewer at that picture's index.
     */
    @Test
    public void statusImageOpensThePicturesViewer() throws Exception {
        signIn("2");
        PersonalSpace space = launch(PersonalSpace.class, new Intent());
        ListView list = waitForRows(space, R.id.statusListview, 15);
        View row = rows(list).getView(0, null, list);
        ImageView seeded = row.findViewById(R.id.statusImg2);
        // A width of 240 tells the loaded seed bitmap apart from the failure image. Tapping before
        // the load finishes could test the wrong drawable.
        waitUntil(() -> seeded.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) seeded.getDrawable()).getBitmap().getWidth() == 240); // the seed's picture, not the failure image
        row.findViewById(R.id.statusImg2).performClick();
        Intent viewer = next(space, PicActivity.class);
        Activity pictures = follow(viewer);
        // The index text reads 2 of 6, because the tap was on the second of that status's six
        // pictures.
        assertEquals("2/6", text(pictures, R.id.picIndex));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: real decoding of the picked photos
    public void postStatusWithSixPhotosFromCameraAndAlbum() throws Exception {
        // User 2 posts one camera photo and five album photos, then the new status must lead the
        // list with all six pictures.
        signIn("2");
        cameraAndGallery();
        ActivityController<PersonalSpace> controller = Robolectric.buildActivity(PersonalSpace.class, new Intent()).setup();
        PersonalSpace space = controller.get();
        waitForRows(space, R.id.statusListview, 15);
        // The intent is kept, because the space only reloads once this same intent's result is
        // delivered to it further down.
        Intent started = popupItem(space, R.id.createStatus);
        CreateStatus screen = (CreateStatus) follow(started);
        GridView grid = (GridView) screen.findViewById(R.id.csScrollgridview);

        // While fewer than six photos are picked, the grid's last cell is the add cell that opens
        // the photo source dialog.
        tapAddCell(grid);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        takePhoto(camera);
        // The result carries null data, yet the size check right after shows the screen still
        // added the camera photo.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, screen.photoList.size());
        // Five album picks, numbered 2 to 6, bring the total to six photos.
        for (int n = 2; n <= 6; n++) {
            tapAddCell(grid);
            ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pick" + n + ".png"))));
            // After the third photo, position 3 is the add cell with its image shown, so the grid
            // has four cells.
            if (n == 3) {
                View add = grid.getAdapter().getView(3, null, grid);
                assertEquals(View.VISIBLE, add.findViewById(R.id.item_grida_image).getVisibility());
                settle(); // laid out, the grid is as wide as the three photos and the add cell
                assertEquals(4 * grid.getColumnWidth(), grid.getWidth());
            }
        }
        // With six photos the adapter holds exactly six cells, so no add cell follows. Position 5
        // is a photo whose item_grida_bt view is shown.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.item_grida_bt).getVisibility());

        type(screen, R.id.createStatusEdit, "新买的相机拍的小区");
        clickRight(screen);
        waitUntil(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The saved record is found by its text, and its owner and picture count are checked
        // against the signed-in user and the six picks.
        JSONObject status = backend.store().find("statuses", "content", "新买的相机拍的小区");
        assertEquals("2", status.getString("userId"));
        assertEquals(6, status.getJSONArray("imgs").size());

        // Delivering the result and then resuming makes the space reload, after which the new
        // status is at position 0.
        shadowOf(space).receiveResult(started, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        waitUntil(() -> "新买的相机拍的小区".equals(((StatusInfo) rows(list(space, R.id.statusListview)).getItem(0)).getContent()));
        assertEquals(6, ((StatusInfo) rows(list(space, R.id.statusListview)).getItem(0)).getImgs().size());
    }

    /**
     * User 2 likes status 2, comments on it and replies to its first comment. Each step is checked
     * on screen and in the store.
     */
    @Test
    public void likeCommentAndReplyOnAStatus() throws Exception {
        signIn("2");
        // Only the id is passed. The details and comments come from the store once the screen asks
        // for them.
        StatusDetails details = launch(StatusDetails.class, new Intent().putExtra("statusInfo", statusInfo("2")));
        ListView comments = waitForRows(details, R.id.sdcListview, 1);
        settle(); // onResume asks for the details a second time
        // User 2 gets an empty right text on this status, so no delete is offered here.
        assertEquals("", rightText(details));
        click(details, R.id.sdlikeBtn);
        waitForToast("点赞成功");
        assertEquals("1", text(details, R.id.statusLikeNum));
        assertEquals("已点赞", text(details, R.id.sdlikeBtn));
        // After one like the button is relabelled and stops taking clicks, so a second like cannot
        // be sent from this screen.
        assertFalse(details.findViewById(R.id.sdlikeBtn).isClickable());
        assertTrue(backend.store().find("statuses", "statusId", "2").getJSONArray("likes").contains("2"));

        click(details, R.id.sdCommBtn);
        Intent commentIntent = shadowOf(details).getNextStartedActivity();
        StatusCommentActivity comment = (StatusCommentActivity) follow(commentIntent);
        // Sending an empty comment is refused with a toast, and the screen stays open for the text
        // typed next.
        clickRight(comment);
        waitForToast("评论内容不能为空");
        type(comment, R.id.commentEdit, "放得好高啊");
        clickRight(comment);
        waitUntil(comment::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The comment list reloads only when the result is delivered, growing from one row to two,
        // and the reply count reads 2.
        shadowOf(details).receiveResult(commentIntent, Activity.RESULT_OK, new Intent());
        waitForRows(details, R.id.sdcListview, 2);
        assertEquals("2", text(details, R.id.statusReplyNum));

        // Tapping comment row 0 opens the same comment screen as a reply. The stored reply text is
        // prefixed with the replied-to commenter's name, as checked below.
        comments.performItemClick(null, 0, 0);
        Intent replyIntent = shadowOf(details).getNextStartedActivity();
        StatusCommentActivity reply = (StatusCommentActivity) follow(replyIntent);
        type(reply, R.id.commentEdit, "下次教教我们");
        clickRight(reply);
        waitUntil(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        shadowOf(details).receiveResult(replyIntent, Activity.RESULT_OK, new Intent());
        waitForRows(details, R.id.sdcListview, 3);
        assertEquals("回复张晓明：下次教教我们", ((CommentInfo) rows(comments).getItem(2)).getContent());
    }

    /**
     * User 1 sees delete on status 2. A delete is first tried after the status has vanished from
     * the store, then again once it is back.
     */
    @Test
    public void deleteMyOwnStatusAfterConfirming() throws Exception {
        signIn("1");
        StatusDetails details = launch(StatusDetails.class, new Intent().putExtra("statusInfo", statusInfo("2")));
        waitUntil(() -> "删除".equals(rightText(details)));
        settle();
        JSONObject status = backend.store().find("statuses", "statusId", "2");
        // Taking the record out of the store makes the next delete request fail on the server
        // side, not in the network.
        backend.store().list("statuses").remove(status); // as if deleted elsewhere meanwhile
        clickRight(details);
        confirm("确定删除?");
        waitForToast("内容不存在或已删除");
        // The failure path must close the progress dialog, or the screen would stay blocked behind
        // it.
        assertFalse(details.progressDialog.isShowing());
        // The same object is put back, so the retry finds the status by its id again.
        backend.store().list("statuses").add(status);
        clickRight(details);
        confirm("确定删除?");
        waitUntil(details::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A successful delete removes the status and also every reply stored under its id.
        assertNull(backend.store().find("statuses", "statusId", "2"));
        assertNull(backend.store().find("statusReplies", "statusId", "2"));
    }

    @Test
    public void topicsListOpensTheDetailsWhereATopicIsCommented() throws Exception {
        signIn("1");
        PersonalSpace space = launch(PersonalSpace.class, new Intent());
        ((RadioButton) space.findViewById(R.id.spaceRadioActivity)).setChecked(true);
        ListView list = waitForRows(space, R.id.activityListview, 4);
        View first = rows(list).getView(0, null, list);
        assertEquals("旧物交换集市", ((TextView) first.findViewById(R.id.activityListTitle)).getText().toString());
        // Row 0 offers the sign-up button, while row 1 hides it with GONE.
        assertEquals("立即报名", ((Button) first.findViewById(R.id.activityListEnter)).getText().toString());
        assertEquals(View.GONE, rows(list).getView(1, null, list).findViewById(R.id.activityListEnter).getVisibility());

        list.performItemClick(null, 3, 0);
        ActivityDetails details = (ActivityDetails) follow(shadowOf(space).getNextStartedActivity());
        ListView comments = waitForRows(details, R.id.adNoListview, 2);
        assertEquals("回复张晓明：下雨就改到周日。", ((CommentInfo) rows(comments).getItem(1)).getContent());
        assertEquals("立即报名", text(details, R.id.adEnterBtn));

        // A topic comment goes through the same comment screen as a status comment, but it is
        // stored among the topic replies under activityId 1.
        click(details, R.id.adCommBtn);
        Intent commentIntent = shadowOf(details).getNextStartedActivity();
        StatusCommentActivity comment = (StatusCommentActivity) follow(commentIntent);
        type(comment, R.id.commentEdit, "我带上孩子一起");
        clickRight(comment);
        waitUntil(comment::isFinishing);
        shadowOf(details).receiveResult(commentIntent, Activity.RESULT_OK, new Intent());
        waitForRows(details, R.id.adNoListview, 3);
        assertEquals("1", backend.store().findAll("topicReplies", "content", "我带上孩子一起").get(0).getString("activityId"));
    }

    /**
     * Creating a topic checks for an empty title and for an end time not after the start, before
     * saving.
     */
    @Test
    public void createATopicFromThePersonalSpace() throws Exception {
        signIn("1");
        ActivityController<PersonalSpace> controller = Robolectric.buildActivity(PersonalSpace.class, new Intent()).setup();
        PersonalSpace space = controller.get();
        Intent started = popupItem(space, R.id.createActivity);
        CreateActivtiy screen = (CreateActivtiy) follow(started);
        clickRight(screen);
        waitForToast("活动标题不能为空");
        type(screen, R.id.caTitle, "中秋赏月茶话会");
        type(screen, R.id.caContent, "中秋晚上在中心花园赏月、吃月饼。");
        ((TextView) screen.findViewById(R.id.caStartTime)).setText("2030-09-12 19:00");
        ((TextView) screen.findViewById(R.id.caEndTime)).setText("2030-09-12 18:00");
        clickRight(screen);
        waitForToast("结束时间要晚于开始时间");
        ((TextView) screen.findViewById(R.id.caEndTime)).setText("2030-09-12 21:00");
        clickRight(screen);
        waitUntil(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject topic = backend.store().find("topics", "title", "中秋赏月茶话会");
        assertEquals("1", topic.getString("userId"));
        // From 19:00 to 21:00 is two hours, 2 × 3,600,000 = 7,200,000 ms, so the stored times
        // agree with the typed text.
        assertEquals(2 * 3600000L, topic.getLongValue("endTime") - topic.getLongValue("startTime"));

        shadowOf(space).receiveResult(started, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        // The topic list may not exist yet right after resume, so the lookup is null-checked. Five
        // rows means the four seeded topics plus the new one at position 0.
        waitUntil(() -> {
            ListView list = list(space, R.id.activityListview);
            return list != null && rows(list).getCount() == 5;
        });
        assertEquals("中秋赏月茶话会", ((ActivityInfo) rows(list(space, R.id.activityListview)).getItem(0)).getTitle());
    }

    @Test
    public void signUpForATopicWithAPhoneNumber() throws Exception {
        signIn("1");
        ActivityDetails details = launch(ActivityDetails.class, new Intent().putExtra("activityInfo", topicInfo("4")));
        waitUntil(() -> "立即报名".equals(text(details, R.id.adEnterBtn)));
        click(details, R.id.adEnterBtn);
        Intent enterIntent = shadowOf(details).getNextStartedActivity();
        // The details screen opens the sign-up screen with type 2.
        assertEquals(2, enterIntent.getIntExtra("type", 0));
        EnterActivity enter = (EnterActivity) follow(enterIntent);
        click(enter, R.id.enterSubmit);
        waitForToast("请输入手机号");
        // An 11-digit number starting with 2 is refused as badly formed.
        type(enter, R.id.enterPhone, "23800000001");
        click(enter, R.id.enterSubmit);
        waitForToast("手机号格式不正确");
        type(enter, R.id.enterPhone, "1380000");
        // This refusal shows the same toast text as the last one, so waiting for that text would
        // pass at once. The toast count is compared instead, to wait for a new toast.
        int toasts = ShadowToast.shownToastCount();
        click(enter, R.id.enterSubmit);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
        // A valid number plus a note completes the sign-up. The note is stored under the name
        // field, which is how the record is found below.
        type(enter, R.id.enterPhone, "13800000001");
        type(enter, R.id.enterIn, "我有很多旧书");
        click(enter, R.id.enterSubmit);
        waitUntil(enter::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        JSONObject apply = backend.store().find("topicApplies", "name", "我有很多旧书");
        assertEquals("4", apply.getString("activityId"));
        assertEquals("1", apply.getString("userId"));

        // On a new visit the button shows the already-signed-up label and takes no clicks.
        ActivityDetails again = launch(ActivityDetails.class, new Intent().putExtra("activityInfo", topicInfo("4")));
        waitUntil(() -> "已报名".equals(text(again, R.id.adEnterBtn)));
        assertFalse(again.findViewById(R.id.adEnterBtn).isClickable());
    }

    @Test
    public void signUpIsRefusedForAnEndedTopicAndASecondTime() throws Exception {
        signIn("2");
        // Topic 3 has ended and user 2 has already signed up for topic 2. Each attempt must show
        // its refusal toast and keep the screen open.
        for (String[] topic : new String[][] {{"3", "活动已结束"}, {"2", "您已报名该活动"}}) {
            EnterActivity enter = launch(EnterActivity.class, new Intent().putExtra("type", 2).putExtra("activityInfo", topicInfo(topic[0])));
            type(enter, R.id.enterPhone, "13800000002");
            click(enter, R.id.enterSubmit);
            waitForToast(topic[1]);
            assertFalse(enter.isFinishing());
        }
        // Neither refused attempt added a record, so the store still holds just one sign-up.
        assertEquals(1, backend.store().list("topicApplies").size());
    }

    @Test
    public void theAuthorSeesTheSignUpList() throws Exception {
        signIn("1");
        ActivityDetails details = launch(ActivityDetails.class, new Intent().putExtra("activityInfo", topicInfo("2")));
        // For the topic's author the same button reads sign-up list and opens the member screen
        // instead of a sign-up form.
        waitUntil(() -> "报名列表".equals(text(details, R.id.adEnterBtn)));
        click(details, R.id.adEnterBtn);
        Activity members = follow(shadowOf(details).getNextStartedActivity());
        assertTrue(members instanceof ActiApplyMember);
        ListView list = waitForRows(members, R.id.actiMemberList, 1);
        String row = texts(rows(list).getView(0, null, list));
        // The row's texts are joined and must contain the member's name, phone and note. The
        // joined text is also the assertion message.
        assertTrue(row, row.contains("李芳") && row.contains("13800000002") && row.contains("带女儿参加，她五岁。"));
    }

    @Test
    public void myStatusAndMyTopicsLeadToPosting() throws Exception {
        signIn("1");
        PersonalSpace space = launch(PersonalSpace.class, new Intent());
        click(space, R.id.spaceMyStatus);
        Activity mine = follow(shadowOf(space).getNextStartedActivity());
        assertTrue(mine instanceof MyStatus);
        clickRight(mine);
        // The right button of each "mine" screen starts the matching create screen for a result.
        assertEquals(CreateStatus.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(space, R.id.spaceMyActivity);
        mine = follow(shadowOf(space).getNextStartedActivity());
        assertTrue(mine instanceof MyActivtiy);
        clickRight(mine);
        assertEquals(CreateActivtiy.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A status as a list row hands it on (the details screen asks for the rest). */
    private static StatusInfo statusInfo(String statusId) {
        StatusInfo info = new StatusInfo();
        info.setStatusId(statusId);
        return info;
    }

    private static ActivityInfo topicInfo(String activityId) {
        // The stored topic is turned back into JSON text and parsed into an ActivityInfo, so the
        // intent carries every field the store holds.
        return JSON.parseObject(backend.store().find("topics", "activityId", activityId).toJSONString(), ActivityInfo.class);
    }

    private static void tapAddCell(GridView grid) {
        // The add cell is the last position, so the tap targets it for as long as fewer than six
        // photos are picked.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
    }

    /** Opens the title bar's add menu and taps an item; returns the screen it starts for a result. */
    private static Intent popupItem(PersonalSpace space, int id) {
        clickRight(space);
        // The popup is taken as the latest one the application shadow saw, and it must be showing
        // before its item is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        return shadowOf(space).getNextStartedActivityForResult().intent;
    }

    private static ListView list(Activity activity, int id) {
        // This returns null when the view is not in the current layout yet, as with the topic list
        // before it is first shown.
        return (ListView) activity.findViewById(id);
    }

    private static ListView waitForRows(Activity activity, int id, int count) throws Exception {
        // The list is looked up again on each poll, because it may only appear in the layout
        // partway through the wait.
        waitUntil(() -> list(activity, id) != null && rows(list(activity, id)).getCount() == count);
        return list(activity, id);
    }

    /**
     * With the network off, each zone screen must tell the failure and close its progress dialog.
     * A retry must still work once the network is back.
     */
    @Test
    public void zoneScreensTellAFailedRequestAndCloseTheirProgress() throws Exception {
        signIn("1");
        PersonalSpace space = launch(PersonalSpace.class, new Intent());
        XListView list = (XListView) waitForRows(space, R.id.statusListview, 15);
        ActivityController<StatusDetails> status = Robolectric.buildActivity(StatusDetails.class,
                new Intent().putExtra("statusInfo", statusInfo("2"))).setup();
        ActivityDetails topic = launch(ActivityDetails.class, new Intent().putExtra("activityInfo", topicInfo("2")));
        waitUntil(() -> "删除".equals(rightText(status.get())) && "删除".equals(rightText(topic)));
        settle();

        offline();
        // The footer is the first child of the adapter's last cell, as in the load-more tests
        // above.
        FooterView footer = (FooterView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        assertFailureShown(null);
        // After a failure the footer returns to its normal state, so it accepts the next tap.
        assertEquals(FooterView.STATUS_NORMAL, footer.getStatus());
        online();
        footer.performClick();
        waitForRows(space, R.id.statusListview, 17); // the second page, not skipped
        offline();
        pull(list);
        // A failed pull-to-refresh must also clear the list's private refreshing field, read here
        // by reflection.
        assertFailureShown(null);
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "refreshing"));

        click(status.get(), R.id.sdlikeBtn);
        assertFailureShown(status.get().progressDialog);
        clickRight(status.get());
        confirm("确定删除?");
        assertFailureShown(status.get().progressDialog);
        // Resuming the status screen asks for its details again, and that request fails too.
        status.pause().resume();
        assertFailureShown(status.get().progressDialog);

        clickRight(topic);
        confirm("确定删除?");
        assertFailureShown(topic.progressDialog);
        // The author's sign-up list screen and a fresh details screen each make a request that
        // fails in turn.
        click(topic, R.id.adEnterBtn);
        ActiApplyMember applies = (ActiApplyMember) follow(shadowOf(topic).getNextStartedActivity());
        assertFailureShown(applies.progressDialog);
        ActivityDetails again = launch(ActivityDetails.class, new Intent().putExtra("activityInfo", topicInfo("2")));
        assertFailureShown(again.progressDialog);

        // Both sign-up kinds, 1 and 2, send a request for topic 4 that fails with the network off.
        for (int kind = 1; kind <= 2; kind++) {
            EnterActivity enter = launch(EnterActivity.class, new Intent().putExtra("type", kind).putExtra("activityInfo", topicInfo("4")));
            type(enter, R.id.enterPhone, "13800000001");
            click(enter, R.id.enterSubmit);
            assertFailureShown(enter.progressDialog);
        }
        CreateStatus post = launch(CreateStatus.class, new Intent());
        type(post, R.id.createStatusEdit, "停水了吗");
        clickRight(post);
        assertFailureShown(post.progressDialog);
        // A failed post keeps the screen open, so the typed text is not lost.
        assertFalse(post.isFinishing());
    }
}
