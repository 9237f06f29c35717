/*
 * Robolectric tests that drive the home tab's screens against the in-memory `backend.store()`
 * data: each test signs a user in, launches activities, clicks and types into their views, then
 * checks what is on screen, which screen opens next and which records changed in the store.
 * Network replies arrive asynchronously, so results are awaited with `waitUntil`, `waitForToast`
 * or `waitForStarted` before assertions. The store and the signed-in user are shared by every
 * screen a test opens, so `signIn` (and `others()` where picks, services, businesses or goods are
 * needed) must come before `launch`. The last two tests prepare several screens online, switch
 * `offline()` and check that each failed request is reported and its progress or refresh spinner
 * stops.
 */
package com.community.cpstream.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.*;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ChoiceInfo;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.bean.PaymentInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.bean.VisitorCardInfo;
import com.community.cpstream.community.im.acticity.EnterActivity;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.personal.CityActivity;
import com.community.cpstream.community.personal.MyCommunity;
import com.community.cpstream.community.personal.MyEvents;
import com.community.cpstream.community.view.DrawerDialog;
import com.community.cpstream.community.view.XListView;

import community.server.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs, each from the screen a person starts it on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    // ---- dashboard, sign-in ----

    @Test
    public void dashboardShowsCommunityPointsOffersAdsAndPicksAndRefreshes() throws Exception {
        // The pick list, the service categories and the points goods come from `others()`, so it
        // runs before the screen is launched; `signIn` comes first too because the screen asks for
        // the signed-in user's home page.
        others();
        signIn("1");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // The community name appears only once the first home-page reply has been applied, so it
        // marks the point where the header and list are filled.
        waitUntil(() -> "阳光花园".equals(text(home, R.id.community)));
        settle(); // onResume asks for the home page a second time
        ListView list = home.findViewById(R.id.homeListView);
        // Adapter position 0 is the header, built fresh with `getView`; it holds the
        // remaining-offers count, the points total and the ad pager, and is not one of the rows
        // that `rows(list)` counts.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("剩余1场优惠", text(header, R.id.prefeNum));
        assertEquals("120", text(header, R.id.homeIntegral));
        assertEquals("签到", text(home, R.id.signIn));
        // The two data rows are the two picks seeded by `others()`: the shop pick (type 1, shopId
        // 3) and the product pick (type 2, adId 1).
        assertEquals(2, rows(list).getCount());
        ViewPager pager = header.findViewById(R.id.homePager);
        assertEquals(2, pager.getAdapter().getCount());

        // `instantiateItem` builds the first ad page into a throwaway `FrameLayout`, so its click
        // listener can be fired without laying out or scrolling the pager.
        View ad = (View) pager.getAdapter().instantiateItem(new FrameLayout(home), 0);
        ad.performClick();
        Intent adIntent = next(home, AdDetailsActivtiy.class);
        assertEquals("春季家电清洗节", adIntent.getStringExtra("title"));

        // Position 0 is the header and opens nothing; position 1 is the type 1 pick and opens the
        // shop with businessId 3; position 2 is the type 2 pick and opens its product list with
        // adId 1.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        Intent store = next(home, StoreDetails.class);
        assertEquals("3", ((BusinessInfo) store.getSerializableExtra("businessInfo")).getBusinessId());
        list.performItemClick(null, 2, 0);
        Intent products = next(home, ChoiceProductList.class);
        assertEquals("1", ((ChoiceInfo) products.getSerializableExtra("choiceInfo")).getAdId());

        // Changing the stored points from 120 to 300 gives the refresh a visible effect, so the
        // header showing 300 proves that a new request was made and applied.
        user("1").put("integral", 300);
        SwipeRefreshLayout refresh = home.findViewById(R.id.homeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Both conditions are required: the new points must be shown and the spinner must be off,
        // so a refresh that updates the data but leaves the spinner running fails.
        waitUntil(() -> "300".equals(text(header, R.id.homeIntegral)) && !refresh.isRefreshing());

        // A separate controller is built so the activity can be destroyed; the executor is read
        // before `destroy`, and must report `isShutdown()` afterwards.
        ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        ExecutorService adTimer = ReflectionHelpers.getField(closed.get(), "scheduledExecutorService");
        closed.destroy();
        assertTrue(adTimer.isShutdown());
    }

    @Test
    public void moreOnAPickSwitchesToTheShopTab() throws Exception {
        others();
        signIn("1");
        MainActivity main = launch(MainActivity.class, new Intent());
        // `MainActivity` hosts its tabs through a `LocalActivityManager`, and on start the current
        // tab activity is the home screen.
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        ListView list = home.findViewById(R.id.homeListView);
        waitUntil(() -> rows(list).getCount() == 2);
        settle();
        // The "more" link inside the first pick row (position 1 in the adapter) must switch the
        // host's tab to index 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.choiceMore).performClick();
        assertEquals(1, main.getTabHost().getCurrentTab());
    }

    @Test
    public void signInOnceADayAddsPointsAndAFailedRequestStopsTheSpinner() throws Exception {
        // No `others()` here: signing in needs only the seeded user, whose points start at 120.
        signIn("1");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        waitUntil(() -> "签到".equals(text(home, R.id.signIn)));
        settle();
        SwipeRefreshLayout refresh = home.findViewById(R.id.homeRefreshLayout);
        // With the network off, a pulled refresh must show the failure and stop its spinner, and
        // so must a sign-in click, so neither can leave the spinner running.
        offline();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertFailureShown(null);
        assertFalse(refresh.isRefreshing());
        click(home, R.id.signIn);
        assertFailureShown(null);
        assertFalse(refresh.isRefreshing());
        online();
        // Once online, signing in adds 10 points, 120 + 10 = 130, in the store; the button becomes
        // "已签到" and stops being clickable.
        click(home, R.id.signIn);
        waitForToast("签到成功，积分+10");
        assertEquals("已签到", text(home, R.id.signIn));
        assertFalse(home.findViewById(R.id.signIn).isClickable());
        assertEquals(130, user("1").getIntValue("integral"));
        ListView list = home.findViewById(R.id.homeListView);
        View header = list.getAdapter().getView(0, null, list);
        // The header is read again through a fresh `getView` and must reach 130 as well, not only
        // the stored user.
        waitUntil(() -> "130".equals(text(header, R.id.homeIntegral)));

        // A second attempt on the same day is refused with its own toast, and the stored points
        // stay at 130.
        click(home, R.id.signIn);
        waitForToast("今天已经签到过了，明天再来吧");
        assertEquals(130, user("1").getIntValue("integral"));
        // A newly launched home screen must also show "已签到", so the signed-in state is not held
        // only by the first screen's views.
        HomeActivity again = launch(HomeActivity.class, new Intent());
        waitUntil(() -> "已签到".equals(text(again, R.id.signIn)));
    }

    // ---- message centre ----

    @Test
    public void messagesOpenAndAFriendRequestIsAgreedForBothSides() throws Exception {
        signIn("1");
        MessageActivity messages = launch(MessageActivity.class, new Intent());
        ListView list = messages.findViewById(R.id.msgListView);
        // User 1 has three seeded messages, listed after the header at position 0.
        waitUntil(() -> rows(list).getCount() == 3);
        settle(); // onResume asks for the messages a second time
        // Row 2 is a plain notice and opens the text screen with its title; row 1 is the friend
        // request and opens `MessageDetail`.
        list.performItemClick(null, 2, 0);
        Intent notice = next(messages, IntroductionActivity.class);
        assertEquals("积分商城上新", notice.getStringExtra("title"));

        list.performItemClick(null, 1, 0);
        Activity detail = follow(shadowOf(messages).getNextStartedActivity());
        assertTrue(detail instanceof MessageDetail);
        assertEquals("好友申请", title(detail));
        assertEquals("李芳请求添加你为好友", text(detail, R.id.msgDetailTitle));
        // Agreeing must close the detail, set message 3 to status 2, and add a friends record for
        // each direction, user 1 to 2 and user 2 to 1.
        click(detail, R.id.applyAgree);
        waitForToast("已同意，你们已经是好友了");
        assertTrue(detail.isFinishing());
        assertEquals(2, backend.store().find("sysmsgs", "msgId", "3").getIntValue("status"));
        assertTrue(backend.store().findAll("friends", "userId", "1").stream().anyMatch(f -> "2".equals(f.getString("friendId"))));
        assertTrue(backend.store().findAll("friends", "userId", "2").stream().anyMatch(f -> "1".equals(f.getString("friendId"))));

        // Switching to user 2 shows that the other side was told: exactly one message for them,
        // which is the approval notice at `getItem(1)`, the first row after the header.
        signIn("2");
        MessageActivity other = launch(MessageActivity.class, new Intent());
        ListView otherList = other.findViewById(R.id.msgListView);
        waitUntil(() -> rows(otherList).getCount() == 1);
        assertEquals("好友申请已通过", ((MsgInfo) otherList.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void loadMoreKeepsPageOneAndLongPressDeletesWithoutOpening() throws Exception {
        // Adds 15 read notices for user 1 with ids 100 to 114 and times counting down from
        // 1400000000000, so the notice with i = 14 is the oldest and sorts last.
        for (int i = 0; i < 15; i++) {
            backend.store().list("sysmsgs").add(JSON.parseObject("{'msgId':'" + (100 + i) + "','userId':'1','senderId':'0','type':1,"
                    + "'title':'旧通知" + i + "','content':'','time':" + (1400000000000L - i) + ",'status':2}"));
        }
        signIn("1");
        MessageActivity messages = launch(MessageActivity.class, new Intent());
        ListView list = messages.findViewById(R.id.msgListView);
        // User 1 now has 3 + 15 = 18 messages, but the first load shows 15 of them.
        waitUntil(() -> rows(list).getCount() == 15);
        settle();
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // The long-press handler must report the event as consumed and start no screen, so a long
        // press deletes and never also opens.
        assertTrue(longClick.onItemLongClick(list, null, 2, 0));
        assertNull(shadowOf(messages).getNextStartedActivity());
        dialogClick(R.id.remindOk);
        waitForToast("删除成功");
        // Message 2 sat at row 2; once it is removed from the store, the welcome message moves up
        // into row 2.
        assertNull(backend.store().find("sysmsgs", "msgId", "2"));
        waitUntil(() -> "欢迎使用社区管家".equals(((MsgInfo) list.getAdapter().getItem(2)).getTitle()));

        // 17 messages remain, so loading the next page must bring the list to 17 rows while
        // keeping page one in place, with "旧通知14" as the last row at position 17.
        messages.onLoadMore();
        waitUntil(() -> rows(list).getCount() == 17);
        assertEquals("李芳请求添加你为好友", ((MsgInfo) list.getAdapter().getItem(1)).getTitle());
        assertEquals("欢迎使用社区管家", ((MsgInfo) list.getAdapter().getItem(2)).getTitle());
        assertEquals("旧通知14", ((MsgInfo) list.getAdapter().getItem(17)).getTitle());
    }

    @Test
    public void groupInvitationIsAcceptedAndJoinRequestRefused() throws Exception {
        // Group 9 is owned by user 1, who is its only member. Message 20 (type 3) invites user 2,
        // and message 21 (type 4) asks user 1 to let user 2 join; both are status 1.
        backend.store().list("groups").add(JSON.parseObject("{'groupId':'9','groupName':'阳光花园业主群','icon':'','ownerId':'1','description':'','date':0,'valid':1}"));
        backend.store().list("groupMembers").add(JSON.parseObject("{'groupId':'9','userId':'1'}"));
        backend.store().list("sysmsgs").add(JSON.parseObject("{'msgId':'20','userId':'2','senderId':'1','groupId':'9','type':3,'title':'张晓明邀请你加入阳光花园业主群','content':'','time':1458600000000,'status':1}"));
        backend.store().list("sysmsgs").add(JSON.parseObject("{'msgId':'21','userId':'1','senderId':'2','groupId':'9','type':4,'title':'李芳申请加入阳光花园业主群','content':'','time':1458600000000,'status':1}"));

        signIn("2");
        MessageActivity messages = launch(MessageActivity.class, new Intent());
        ListView list = messages.findViewById(R.id.msgListView);
        // User 2 sees only the invitation addressed to them.
        waitUntil(() -> rows(list).getCount() == 1);
        settle();
        list.performItemClick(null, 1, 0);
        Activity invitation = follow(shadowOf(messages).getNextStartedActivity());
        assertEquals("群邀请", title(invitation));
        click(invitation, R.id.applyAgree);
        waitForToast("已加入该群");
        // Accepting the invitation adds user 2, so the group has 2 members.
        assertEquals(2, backend.store().findAll("groupMembers", "groupId", "9").size());

        signIn("1");
        MessageActivity owner = launch(MessageActivity.class, new Intent());
        ListView ownerList = owner.findViewById(R.id.msgListView);
        // User 1 now has five messages: the three seeded ones, join request 21, and the notice
        // that the invitation was accepted.
        waitUntil(() -> rows(ownerList).getCount() == 5);
        settle();
        ownerList.performItemClick(null, 2, 0);
        Activity request = follow(shadowOf(owner).getNextStartedActivity());
        assertEquals("李芳申请加入阳光花园业主群", text(request, R.id.msgDetailTitle));
        // Refusing must set message 21 to status 3 and leave the group at 2 members. User 2 must
        // be told of the refusal, and user 1 must have received the earlier acceptance notice.
        click(request, R.id.applyRefuse);
        waitForToast("已拒绝该申请");
        assertEquals(3, backend.store().find("sysmsgs", "msgId", "21").getIntValue("status"));
        assertEquals(2, backend.store().findAll("groupMembers", "groupId", "9").size());
        assertTrue(told("2", "入群申请被拒绝") && told("1", "入群邀请已接受"));
    }

    // ---- notices, letters ----

    @Test
    public void noticesAndLettersOpenTheirText() throws Exception {
        signIn("1");
        BulletinActivity bulletins = launch(BulletinActivity.class, new Intent());
        ListView list = bulletins.findViewById(R.id.bulletinListView);
        waitUntil(() -> rows(list).getCount() == 2);
        // Row 1 is the lift-inspection notice; its title travels in the intent and becomes the
        // text screen's title.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(bulletins).getNextStartedActivity();
        assertEquals("电梯年检", open.getStringExtra("title"));
        Activity text = follow(open);
        assertEquals("电梯年检", title(text));
        // The body is checked through the shadow's last `loadDataWithBaseURL` call, because the
        // text is loaded as data rather than from a URL.
        assertTrue(shadowOf((WebView) text.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("年检"));

        Privateletter letters = launch(Privateletter.class, new Intent());
        ListView letterList = letters.findViewById(R.id.letterListView);
        waitUntil(() -> rows(letterList).getCount() == 2);
        // The sender label of the first letter row shows the property office's name.
        assertEquals("阳光花园物业服务中心", text(letterList.getAdapter().getView(1, null, letterList), R.id.letterFrom));
        letterList.performItemClick(null, 1, 0);
        Intent letter = next(letters, IntroductionActivity.class);
        assertEquals("快递已代收", letter.getStringExtra("title"));
    }

    // ---- convenience, life butler, booking ----

    @Test
    public void convenienceOpensPublicServicesBusinessesAndSearch() throws Exception {
        others();
        signIn("1");
        ConvenActivity conven = launch(ConvenActivity.class, new Intent());
        ListView list = conven.findViewById(R.id.convenlistView);
        // The three rows are the three type 2 categories from `others()`, and the ad pager holds
        // one page.
        waitUntil(() -> rows(list).getCount() == 3);
        assertEquals(1, ((ViewPager) conven.findViewById(R.id.convenPager)).getAdapter().getCount());
        // The first row's grid lists the subclasses of its category; item 0, subclass 11, opens
        // the business list with type 2 and that subclass.
        GridView food = list.getAdapter().getView(0, null, list).findViewById(R.id.convenGrid);
        food.performItemClick(null, 0, 0);
        Intent business = next(conven, BusinessList.class);
        assertEquals(2, business.getIntExtra("type", 0));
        assertEquals("11", ((ServiceInfo) business.getSerializableExtra("serviceInfo")).getSortId());
        click(conven, R.id.convenSearch);
        next(conven, SearchBusiness.class);

        // The third row is the public-services category; its item 0, "医院诊所", opens a screen titled
        // after that subclass.
        GridView publicGrid = list.getAdapter().getView(2, null, list).findViewById(R.id.convenGrid);
        publicGrid.performItemClick(null, 0, 0);
        Activity service = follow(shadowOf(conven).getNextStartedActivity());
        assertEquals("医院诊所", title(service));
        ListView services = service.findViewById(R.id.publicListView);
        waitUntil(() -> rows(services).getCount() == 2);
        // The list's load and refresh listener must be the screen itself, read from the list's
        // private field.
        assertTrue(ReflectionHelpers.getField(services, "listViewListener") == service);
        // Row 1 is "社区卫生服务站", shown with a distance of "0.09km".
        View nearest = services.getAdapter().getView(1, null, services);
        assertEquals("社区卫生服务站", text(nearest, R.id.psName));
        assertEquals("0.09km", text(nearest, R.id.psDistance));
        // The phone button starts `ACTION_CALL` with a `tel:` URI built from the business's stored
        // number.
        nearest.findViewById(R.id.psPhone).performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-38880100", call.getDataString());
    }

    @Test
    public void lifeButlerOpensBusinessListAndABookingPassesItsChecks() throws Exception {
        others();
        signIn("1");
        LifeActivity life = launch(LifeActivity.class, new Intent());
        GridView grid = life.findViewById(R.id.lifeGrid);
        // The grid holds the two type 1 services from `others()`.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Item 0, "家政保洁", opens the business list with type 1.
        grid.performItemClick(null, 0, 0);
        Intent list = next(life, BusinessList.class);
        assertEquals(1, list.getIntExtra("type", 0));
        assertEquals("家政保洁", ((ServiceInfo) list.getSerializableExtra("serviceInfo")).getName());

        // The booking screen gets only a businessId; the shop name saved on the order must come
        // from business 3 in the store.
        BusinessInfo business = new BusinessInfo();
        business.setBusinessId("3");
        Activity booking = launch(ReservationActivity.class, new Intent().putExtra("businessInfo", business));
        // Each click re-runs the checks from the top, and fields filled earlier stay filled, so
        // the toasts appear in the order name, time, phone, phone format, then code.
        click(booking, R.id.reservation);
        assertEquals("请输入联系人姓名", toast());
        type(booking, R.id.reservationName, "张晓明");
        click(booking, R.id.reservation);
        assertEquals("请选择上门时间", toast());
        click(booking, R.id.reservationTime);
        pickTomorrow();
        click(booking, R.id.reservation);
        assertEquals("请输入联系电话", toast());
        // "12345" is rejected as a phone number, and "13800000001" is accepted.
        type(booking, R.id.reservationPhone, "12345");
        click(booking, R.id.reservation);
        assertEquals("请输入正确的电话号码", toast());
        type(booking, R.id.reservationPhone, "13800000001");
        click(booking, R.id.reservation);
        assertEquals("请输入验证码", toast());
        type(booking, R.id.reservationCode, "123456");
        click(booking, R.id.reservation);
        // A code typed before any was sent is refused after a server round trip, which is why this
        // toast is awaited rather than read at once.
        waitForToast("验证码有误");
        click(booking, R.id.resSendCode);
        waitForToast("验证码已发送");
        // `codeSentTo` gets the code stored for this phone and user 1, and the test requires that
        // `logged` is false for it.
        String code = codeSentTo("13800000001", "1");
        assertFalse(logged(code));
        // The wrong code is always different from the real one: if the real code is "000000",
        // "111111" is typed, otherwise "000000".
        type(booking, R.id.reservationCode, "000000".equals(code) ? "111111" : "000000");
        click(booking, R.id.reservation);
        waitForToast("验证码有误");
        type(booking, R.id.reservationCode, code);
        click(booking, R.id.reservation);
        waitForToast("预约成功，商家会尽快与您联系");
        assertTrue(booking.isFinishing());
        // The newest stored order for business 3 must carry the contact name and the shop's own
        // name.
        JSONObject order = newest("serviceOrders", "businessId", "3");
        assertEquals("张晓明", order.getString("name"));
        assertEquals("好帮手家政", order.getString("shopName"));
    }

    // ---- property services ----

    @Test
    public void propertyButlerOpensItsItemsAndAsksANonOwnerToCertify() throws Exception {
        signIn("1");
        // With `owner` set to 1, the six grid items open, in order, bills, contact, notices,
        // express, letters and visitor pass.
        Activity owner = launch(PropertyActivity.class, new Intent().putExtra("owner", 1));
        GridView grid = owner.findViewById(R.id.propertyGrid);
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        Class<?>[] opens = {PaymentActivity.class, RelationActivity.class, BulletinActivity.class,
                ExpressActivity.class, Privateletter.class, VistorPass.class};
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(null, i, 0);
            next(owner, opens[i]);
        }

        // With `owner` set to 0, item 1 still opens the contact screen, but item 5 (visitor pass)
        // opens nothing. Instead a prompt asks the user to certify as an owner, and confirming it
        // opens `MyCommunity`.
        Activity tenant = launch(PropertyActivity.class, new Intent().putExtra("owner", 0));
        GridView tenantGrid = tenant.findViewById(R.id.propertyGrid);
        waitUntil(() -> tenantGrid.getAdapter().getCount() == 6);
        tenantGrid.performItemClick(null, 1, 0);
        next(tenant, RelationActivity.class);
        tenantGrid.performItemClick(null, 5, 0);
        assertNull(shadowOf(tenant).getNextStartedActivity());
        confirm("请先认证业主身份!");
        next(tenant, MyCommunity.class);
    }

    @Test
    public void contactThePropertyOfficeAndCallIt() throws Exception {
        signIn("1");
        Activity relation = launch(RelationActivity.class, new Intent());
        // The office's name and phone are filled from the server reply, so the name is awaited
        // first.
        waitUntil(() -> "阳光花园物业服务中心".equals(text(relation, R.id.communityName)));
        assertEquals("020-38880001", text(relation, R.id.communityTell));
        // The title bar's right button dials the office's number with `ACTION_CALL`.
        clickRight(relation);
        Intent call = shadowOf(relation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-38880001", call.getDataString());
    }

    @Test
    public void repairRequestChecksItsFieldsAndSendsUpToSixPhotos() throws Exception {
        signIn("1");
        GuaranteeActivity repair = launch(GuaranteeActivity.class, new Intent());
        // The repair types sit in the app's own `RadioGroup` as two rows, the first holding 4
        // buttons and the second 1.
        com.community.cpstream.community.view.RadioGroup types = repair.findViewById(R.id.radioType);
        waitUntil(() -> types.getChildCount() == 2);
        assertEquals(4, ((ViewGroup) types.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) types.getChildAt(1)).getChildCount());
        // The type is not chosen yet, but the checks come first in the order date, phone, phone
        // format, then description.
        click(repair, R.id.repairBtn);
        assertEquals("请选择上门时间", toast());
        click(repair, R.id.guaraDate);
        pickTomorrow();
        click(repair, R.id.repairBtn);
        assertEquals("请填写联系电话", toast());
        type(repair, R.id.guaraPhone, "1380000");
        click(repair, R.id.repairBtn);
        assertEquals("请输入正确的电话号码", toast());
        type(repair, R.id.guaraPhone, "13800000001");
        click(repair, R.id.repairBtn);
        assertEquals("请填写问题描述", toast());

        ((LinearLayout) types.getChildAt(0)).getChildAt(1).performClick();
        click(repair, R.id.publicArea);
        // The photo chooser is opened directly, and the latest dialog must be showing with a
        // take-photo button.
        DrawerDialog.getPhotoDialog(repair);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.photograph) != null);
        GridView photos = repair.findViewById(R.id.noScrollgridview);
        // Each round checks count = i + 1 photos plus the add cell, with the grid as wide as count
        // × column width, then adds one photo with request code 1. At i = 5 the count is 6,
        // meaning 5 photos plus the add cell. After the sixth photo the count stays 6, so the add
        // cell is gone at the limit.
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, photos.getAdapter().getCount());
            settle(); // laid out, the grid is as wide as every photo and the add cell
            assertEquals((i + 1) * photos.getColumnWidth(), photos.getWidth());
            repair.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("photo" + i + ".png"))));
        }
        assertEquals(6, photos.getAdapter().getCount());
        type(repair, R.id.guaraDescription, "楼道灯不亮");
        click(repair, R.id.repairBtn);
        waitForToast("报修成功，物业将按时上门维修");
        assertTrue(repair.isFinishing());
        JSONObject saved = newest("repairs", "userId", "1");
        assertEquals("MC", saved.getString("code"));
        assertEquals("公共区域", saved.getString("place"));
        // All six photos must be sent with the saved repair.
        assertEquals(6, saved.getJSONArray("imgs").size());

        // Launched offline, the repair types never arrive. With every other field filled, the
        // submit check then reaches the type rule and asks for one.
        offline();
        GuaranteeActivity early = launch(GuaranteeActivity.class, new Intent());
        assertFailureShown(early.progressDialog); // the repair types have not come
        online();
        click(early, R.id.guaraDate);
        pickTomorrow();
        type(early, R.id.guaraPhone, "13800000001");
        type(early, R.id.guaraDescription, "楼道灯不亮");
        click(early, R.id.repairBtn);
        waitForToast("请选择报修类型");
    }

    @Test
    public void billIsPaidFromTheBalanceAndTooLittleBalanceIsRefused() throws Exception {
        signIn("1");
        PaymentActivity bills = launch(PaymentActivity.class, new Intent());
        ListView list = bills.findViewById(R.id.paymentListView);
        // The three rows are bills under the header; position 0 is the header and opens nothing,
        // and position 1 is bill 1 shown as unpaid.
        waitUntil(() -> rows(list).getCount() == 3);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(bills).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        Activity detail = follow(shadowOf(bills).getNextStartedActivity());
        assertEquals("未缴费", text(detail, R.id.id_status));
        click(detail, R.id.id_toPay);
        // Paying from the balance sets bill 1 to status 1. The balance drops to 43.50, against the
        // 128.50 kept when payment fails in the next test, so 85.00 was taken.
        waitForToast("缴费成功");
        assertTrue(detail.isFinishing());
        assertEquals(1, backend.store().find("bills", "billId", "1").getIntValue("status"));
        assertEquals("43.50", AccountApi.userInfo(backend.store(), user("1")).getString("sum"));

        PaymentActivity again = launch(PaymentActivity.class, new Intent());
        ListView againList = again.findViewById(R.id.paymentListView);
        // The reload waits until row 1 shows status 1, so the check runs against fresh data rather
        // than the earlier list.
        waitUntil(() -> rows(againList).getCount() == 3 && ((PaymentInfo) againList.getAdapter().getItem(1)).getStatus() == 1);
        // Row 2 is the parking bill with a penalty of 5.5元. The remaining 43.50 is not enough to
        // pay it, so it stays at status 0.
        againList.performItemClick(null, 2, 0);
        Activity parking = follow(shadowOf(again).getNextStartedActivity());
        assertEquals("5.5元", text(parking, R.id.paymentPenalty));
        click(parking, R.id.id_toPay);
        waitForToast("余额不足，请先充值");
        assertEquals(0, backend.store().find("bills", "billId", "2").getIntValue("status"));
    }

    @Test
    public void billByAlipayOrWeChatIsNotPaidAndTheUserIsTold() throws Exception {
        signIn("1");
        // The bill is copied from the stored JSON into `PaymentInfo`, so the detail screen gets
        // the same fields the list would pass.
        PaymentInfo bill = JSON.parseObject(backend.store().find("bills", "billId", "1").toJSONString(), PaymentInfo.class);
        Activity detail = launch(PaymentDetail.class, new Intent().putExtra("paymentInfo", bill));
        // WeChat is chosen first with no client installed, then Alipay, and each is refused with
        // its own toast. After the Alipay package is registered, the payment is attempted and
        // fails; the screen stays open, the bill stays unpaid and the balance stays 128.50.
        click(detail, R.id.createOrderWX);
        click(detail, R.id.id_toPay);
        assertEquals("请先安装微信客户端", toast());
        click(detail, R.id.createOrderAli);
        click(detail, R.id.id_toPay);
        assertEquals("请先安装支付宝客户端", toast());
        installApp("com.eg.android.AlipayGphone");
        click(detail, R.id.id_toPay);
        waitForToast("缴费失败");
        assertFalse(detail.isFinishing());
        assertEquals(0, backend.store().find("bills", "billId", "1").getIntValue("status"));
        assertEquals("128.50", AccountApi.userInfo(backend.store(), user("1")).getString("sum"));
    }

    @Test
    public void expressPickupChecksItsFieldsAndIsSent() throws Exception {
        signIn("1");
        Activity express = launch(ExpressActivity.class, new Intent());
        // The submit checks fire in the order name, house number, phone, phone format, company,
        // then pickup time.
        click(express, R.id.requestExpSubmit);
        assertEquals("请输入联系人姓名", toast());
        type(express, R.id.requestExpNick, "张晓明");
        click(express, R.id.requestExpSubmit);
        assertEquals("请输入户号", toast());
        type(express, R.id.requestExpNum, "3栋1502");
        click(express, R.id.requestExpSubmit);
        assertEquals("请输入联系人电话", toast());
        type(express, R.id.requestExpPhone, "10086");
        click(express, R.id.requestExpSubmit);
        assertEquals("请输入正确的电话号码", toast());
        type(express, R.id.requestExpPhone, "13800000001");
        click(express, R.id.requestExpSubmit);
        assertEquals("请选择快递公司", toast());
        click(express, R.id.requestExpCompany);
        // The company chooser is an `AlertDialog` with three items; item 1, "中通快递", becomes the
        // label and also appears in the success toast.
        ShadowAlertDialog companies = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, companies.getItems().length);
        companies.clickOnItem(1);
        assertEquals("中通快递", text(express, R.id.requestExpCompany));
        click(express, R.id.requestExpSubmit);
        assertEquals("请选择上门时间", toast());
        click(express, R.id.requestExpTime);
        pickTomorrow();
        click(express, R.id.requestExpSubmit);
        waitForToast("提交成功，中通快递将按时上门取件");
        assertTrue(express.isFinishing());
        // The newest express request for user 1 must store the house number as its address.
        assertEquals("3栋1502", newest("expressRequests", "userId", "1").getString("address"));
    }

    @Test
    public void visitorPassIsCheckedMadeSharedListedAndDeleted() throws Exception {
        signIn("1");
        Activity pass = launch(VistorPass.class, new Intent());
        // The community name is filled in from the signed-in user before anything is typed.
        assertEquals("阳光花园", text(pass, R.id.visCommName));
        // Each row holds the toast expected on the next click, the id name of the field to fill,
        // and the value to type. The loop depends on the checks firing in this order; "139" is too
        // short, which brings the phone-format message before the valid number is typed.
        String[][] steps = {{"请输入户号", "visCommNum", "3栋1502"}, {"请输入邀请人姓名", "visInvitePe", "王伟"},
                {"请输入联系电话", "visPhone", "139"}, {"请输入正确的电话号码", "visPhone", "13900000012"},
                {"请输入使用次数", "visUseNum", "3"}};
        for (String[] step : steps) {
            click(pass, R.id.visIDCreate);
            assertEquals(step[0], toast());
            type(pass, pass.getResources().getIdentifier(step[1], "id", pass.getPackageName()), step[2]);
        }
        click(pass, R.id.visIDCreate);
        assertEquals("请输入有效时间", toast());
        click(pass, R.id.visValidTime);
        pickTomorrow();
        click(pass, R.id.visIDCreate);
        // Creating the pass is asynchronous, so the card screen is awaited with `waitForStarted`.
        Activity card = follow(waitForStarted(pass));
        assertTrue(card instanceof VisitorCard);
        assertEquals("邀请人：王伟", text(card, R.id.visCardInviter));
        assertEquals("3次", text(card, R.id.visCardSeveral));
        ImageView code = (ImageView) card.findViewById(R.id.visCardCode);
        // The pass's QR code must end up as a bitmap 240 pixels wide.
        waitUntil(() -> code.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 240);
        // The share dialog must be showing; both share buttons are clicked, and the main looper is
        // idled so any work they posted runs inside the test.
        click(card, R.id.visCardShare);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.shareQQ).performClick();
        share.findViewById(R.id.shareWX).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pass screen's right title button opens the pass records.
        clickRight(pass);
        Activity record = follow(shadowOf(pass).getNextStartedActivity());
        ListView list = record.findViewById(R.id.visitorRecordList);
        // The records are the seeded pass "1" plus the one just made.
        waitUntil(() -> rows(list).getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(record).getNextStartedActivity());
        // Row 2 is pass "1", so the new pass is row 1; deleting row 1 must leave only pass "1"
        // both on screen and in the store.
        list.performItemClick(null, 2, 0);
        assertEquals("1", ((VisitorCardInfo) shadowOf(record).getNextStartedActivity().getSerializableExtra("visitorCardInfo")).getPassId());
        list.getAdapter().getView(1, null, list).findViewById(R.id.cardDele).performClick();
        dialogClick(R.id.remindOk);
        waitForToast("删除成功");
        assertEquals(1, rows(list).getCount());
        assertEquals(1, backend.store().list("visitorPasses").size());
        assertEquals("1", backend.store().list("visitorPasses").getJSONObject(0).getString("passId"));
    }

    // ---- community ----

    @Test
    public void communityIsFoundByLocationAndKeywordThenChosen() throws Exception {
        // Location permissions are granted and the network provider enabled before launch, so the
        // screen can ask for updates when it starts.
        signIn("2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SearchCommActivity search = launch(SearchCommActivity.class, new Intent());
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        // The geocoder inside the screen's `geocodeSearch` field is stubbed to return one address
        // in "广东省". The simulated fix is then turned into that city label and a nearby search.
        Object geocodeSearch = ReflectionHelpers.getField(search, "geocodeSearch");
        shadowOf((Geocoder) ReflectionHelpers.getField(geocodeSearch, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.1420);
        fix.setLongitude(113.3300);
        shadowOf(locations).simulateLocation(fix);
        ListView list = search.findViewById(R.id.searchListView);
        // Two communities are found near the fix, and the first row is "阳光花园".
        waitUntil(() -> "广东省".equals(text(search, R.id.city)) && list.getAdapter().getCount() == 2);
        assertEquals("阳光花园", text(list.getAdapter().getView(0, null, list), R.id.commName));

        // An empty keyword is refused locally. A keyword matching nothing is refused after a
        // server reply, hence the awaited toast.
        click(search, R.id.searchBtn);
        assertEquals("请输入关键字", toast());
        type(search, R.id.keyword, "不存在的小区");
        click(search, R.id.searchBtn);
        waitForToast("未找到小区，请重新输入");
        click(search, R.id.city);
        Intent city = next(search, CityActivity.class);
        // The city picker's reply is delivered directly with `addr` and `aid` set to "深圳", which
        // changes the label.
        shadowOf(search).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("addr", "深圳").putExtra("aid", "深圳"));
        assertEquals("深圳", text(search, R.id.city));
        // Searching "海景" within "深圳" finds the single community "海景湾".
        type(search, R.id.keyword, "海景");
        click(search, R.id.searchBtn);
        waitUntil(() -> list.getAdapter().getCount() == 1
                && "海景湾".equals(text(list.getAdapter().getView(0, null, list), R.id.commName)));

        // Choosing it must save communityId "3" on user 2, update the app's user info, return the
        // name in the result intent and open `MainActivity`.
        list.performItemClick(null, 0, 0);
        Intent main = waitForStarted(search);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", user("2").getString("communityId"));
        assertEquals("海景湾", CommunityApplication.getInstance().getUserInfo().getCommunityName());
        assertEquals("海景湾", shadowOf(search).getResultIntent().getStringExtra("commName"));
    }

    // ---- activities, points ----

    @Test
    public void newestActivitySignUpAndMyActivities() throws Exception {
        signIn("1");
        NewestActivity newest = launch(NewestActivity.class, new Intent());
        ListView list = newest.findViewById(R.id.activityListView);
        // Row 2 is an ended activity and shows "已结束"; row 1, "亲子运动会", offers "报名".
        waitUntil(() -> rows(list).getCount() == 2);
        list.performItemClick(null, 2, 0);
        Activity ended = follow(shadowOf(newest).getNextStartedActivity());
        assertEquals("已结束", rightText(ended));
        list.performItemClick(null, 1, 0);
        Activity details = follow(shadowOf(newest).getNextStartedActivity());
        assertEquals("亲子运动会", title(details));
        assertEquals("报名", rightText(details));
        clickRight(details);
        // Signing up opens the entry screen with type 1.
        Intent enterIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(1, enterIntent.getIntExtra("type", 0));
        Activity enter = follow(enterIntent);
        assertTrue(enter instanceof EnterActivity);
        type(enter, R.id.enterPhone, "13800000001");
        type(enter, R.id.enterIn, "带孩子参加");
        click(enter, R.id.enterSubmit);
        waitForToast("报名成功");
        assertTrue(enter.isFinishing());
        // Reusing the same intent opens a second entry screen for the same activity, and a second
        // sign-up is refused.
        Activity twice = follow(enterIntent);
        type(twice, R.id.enterPhone, "13800000001");
        click(twice, R.id.enterSubmit);
        waitForToast("您已报名该活动");

        MyEvents mine = launch(MyEvents.class, new Intent());
        ListView mineList = mine.findViewById(R.id.myEventList);
        // Position 1 of the user's event list is the activity just joined; it must open with that
        // activity and show "已报名".
        waitUntil(() -> mineList.getAdapter().getCount() == 2);
        mineList.performItemClick(null, 1, 0);
        Activity entered = follow(shadowOf(mine).getNextStartedActivity());
        assertEquals("亲子运动会", ((ActivityInfo) entered.getIntent().getSerializableExtra("activitiesInfo")).getTitle());
        assertEquals("已报名", rightText(entered));
    }

    @Test
    public void pointsMallRefusesTooFewPointsAndExchangeOpensTheOrder() throws Exception {
        others();
        signIn("1");
        Activity mall = launch(CreditsExcActivity.class, new Intent());
        // The mall shows the user's 120 points once the reply arrives.
        waitUntil(() -> "120".equals(text(mall, R.id.integralNum)));
        ((ViewGroup) mall.findViewById(R.id.homePager)).getChildAt(0).performClick();
        assertTrue(next(mall, AdDetailsActivtiy.class).getStringExtra("content").contains("每日签到得10积分")); // as each sign-in gives
        GridView grid = mall.findViewById(R.id.integralGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // Row 1's price label joins 500 points and 9.9元 with tab characters.
        assertEquals("500积分\t+\t9.9元", text(grid.getAdapter().getView(1, null, grid), R.id.inteAndPrice));
        // 120 points are fewer than the 500 this item needs, so it is refused at once. Item 0
        // needs 100, which 120 covers, so a confirm dialog appears and leads to an order screen
        // with type 2 and a product list holding scoreId "1".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.productExc).performClick();
        assertEquals("抱歉，您的积分不足", toast());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.productExc).performClick();
        dialogClick(R.id.remindOk);
        Intent order = next(mall, CreateOrder.class);
        assertEquals(2, order.getIntExtra("type", 0));
        @SuppressWarnings("unchecked")
        ArrayList<ProductInfo> products = (ArrayList<ProductInfo>) order.getSerializableExtra("productList");
        assertEquals("1", products.get(0).getScoreId());
    }

    @Test
    public void adTimersStopWhenTheirScreensClose() throws Exception {
        others();
        signIn("1");
        ActivityController<ConvenActivity> conven = Robolectric.buildActivity(ConvenActivity.class, new Intent()).setup();
        ActivityController<CreditsExcActivity> mall = Robolectric.buildActivity(CreditsExcActivity.class, new Intent()).setup();
        // The mall's ad timer is created only after its data arrives, so the test waits for it
        // before destroying; both executors must then report `isShutdown()`.
        waitUntil(() -> ReflectionHelpers.getField(mall.get(), "scheduledExecutorService") != null);
        conven.destroy();
        mall.destroy();
        assertTrue(((ExecutorService) ReflectionHelpers.getField(conven.get(), "scheduledExecutorService")).isShutdown());
        assertTrue(((ExecutorService) ReflectionHelpers.getField(mall.get(), "scheduledExecutorService")).isShutdown());
    }

    // ---- helpers ----

    /** Service categories, businesses, picks and the points mall's goods as their areas keep them. */
    private static void others() {
        // Each row names a store collection first, followed by the JSON objects that fill it. The
        // objects use single quotes, which fastjson's `parseObject` accepts.
        String[][] rows = {
                {"services", "{'sortId':'10','type':2,'name':'餐饮美食','subClass':[{'sortId':'11','name':'快餐小吃'}]}",
                        "{'sortId':'20','type':2,'name':'生活服务','subClass':[{'sortId':'21','name':'洗衣干洗'}]}",
                        "{'sortId':'30','type':2,'name':'公共服务','subClass':[{'sortId':'31','name':'医院诊所'}]}",
                        "{'sortId':'1','type':1,'name':'家政保洁','subClass':[]}", "{'sortId':'2','type':1,'name':'家电维修','subClass':[]}"},
                {"businesses", "{'businessId':'6','merchant':'天河医院','sortIds':['31'],'address':'天河路1号','tell':'020-38880200','lat':23.16,'lon':113.35}",
                        "{'businessId':'7','merchant':'社区卫生服务站','sortIds':['31'],'address':'天河北路125号','tell':'020-38880100','lat':23.1430,'lon':113.3320}",
                        "{'businessId':'3','merchant':'好帮手家政','sortIds':['1'],'address':'天河北路130号','tell':'020-38880300','lat':23.1440,'lon':113.3330}"},
                {"choices", "{'adId':'','type':1,'shopId':'3','title':'社区精选好店','content':'楼下的放心小店','img':''}",
                        "{'adId':'1','type':2,'shopId':'','title':'应季水果','content':'产地直供','img':''}"},
                {"scoreGoods", "{'scoreId':'1','productId':'19','name':'环保购物袋','icon':'','integral':100,'price':0,'oldPrice':15,'number':10}",
                        "{'scoreId':'2','productId':'20','name':'不锈钢保温杯','icon':'','integral':500,'price':9.9,'oldPrice':69,'number':5}"}};
        for (String[] row : rows) {
            JSONArray list = backend.store().list(row[0]);
            // Clearing first means these rows replace whatever the collection held instead of
            // adding to it.
            list.clear();
            for (int i = 1; i < row.length; i++) {
                list.add(JSON.parseObject(row[i]));
            }
        }
    }

    /** Moves the open time picker to tomorrow and confirms it. */
    private static void pickTomorrow() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first child of the time picker is taken as the day column; raising it by one and
        // confirming picks the next day.
        NumberPicker day = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.timePicker)).getChildAt(0);
        day.setValue(day.getValue() + 1);
        picker.findViewById(R.id.time_dialog_ok).performClick();
    }

    private static boolean told(String userId, String title) {
        // Checks whether any stored message for the user carries exactly this title.
        return backend.store().findAll("sysmsgs", "userId", userId).stream().anyMatch(m -> title.equals(m.getString("title")));
    }

    @Test
    public void failedHomeRequestsAreToldAndStopTheirProgress() throws Exception {
        others();
        signIn("1");
        BusinessInfo business = new BusinessInfo();
        business.setBusinessId("3");
        // The booking is filled in online, including a real sent code, and only then taken
        // offline, so the failure tested is the submit request itself.
        Activity booking = launch(ReservationActivity.class, new Intent().putExtra("businessInfo", business));
        type(booking, R.id.reservationName, "张晓明");
        click(booking, R.id.reservationTime);
        pickTomorrow();
        type(booking, R.id.reservationPhone, "13800000001");
        click(booking, R.id.resSendCode);
        waitForToast("验证码已发送");
        type(booking, R.id.reservationCode, codeSentTo("13800000001", "1"));
        offline();

        click(booking, R.id.reservation);
        // Each failure check is given the screen's progress dialog, or null where the screen shows
        // none.
        assertFailureShown(((BaseActivity) booking).progressDialog);
        Activity again = launch(ReservationActivity.class, new Intent().putExtra("businessInfo", business));
        type(again, R.id.reservationPhone, "13800000001");
        click(again, R.id.resSendCode);
        assertFailureShown(((BaseActivity) again).progressDialog);
        // Message types 2, 3 and 4 are built by hand with status 1, and agreeing is tried offline
        // on each.
        for (int type = 2; type <= 4; type++) {
            MsgInfo msg = new MsgInfo();
            msg.setType(type);
            msg.setStatus(1);
            msg.setMsgId("3");
            msg.setSenderId("2");
            msg.setGroupId("1");
            Activity detail = launch(MessageDetail.class, new Intent().putExtra("msgInfo", msg));
            click(detail, R.id.applyAgree);
            assertFailureShown(((BaseActivity) detail).progressDialog);
        }
        // The convenience screen and the points mall both request data as they open, so opening
        // them offline must show the failure.
        Activity conven = launch(ConvenActivity.class, new Intent());
        assertFailureShown(((BaseActivity) conven).progressDialog);
        Activity mall = launch(CreditsExcActivity.class, new Intent());
        assertFailureShown(((BaseActivity) mall).progressDialog);
    }

    @Test
    public void homeScreensTellAFailedRequestAndCloseTheirProgress() throws Exception {
        signIn("1");
        // The bill detail, visitor pass and express forms are filled and the message and notice
        // lists loaded while online, so that only the final actions below run offline.
        PaymentInfo bill = JSON.parseObject(backend.store().find("bills", "billId", "1").toJSONString(), PaymentInfo.class);
        Activity detail = launch(PaymentDetail.class, new Intent().putExtra("paymentInfo", bill));
        Activity pass = launch(VistorPass.class, new Intent());
        String[][] fields = {{"visCommNum", "3栋1502"}, {"visInvitePe", "王伟"}, {"visPhone", "13900000012"}, {"visUseNum", "3"}};
        for (String[] field : fields) {
            type(pass, pass.getResources().getIdentifier(field[0], "id", pass.getPackageName()), field[1]);
        }
        click(pass, R.id.visValidTime);
        pickTomorrow();
        Activity express = launch(ExpressActivity.class, new Intent());
        type(express, R.id.requestExpNick, "张晓明");
        type(express, R.id.requestExpNum, "3栋1502");
        type(express, R.id.requestExpPhone, "13800000001");
        settle();
        click(express, R.id.requestExpCompany);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(express, R.id.requestExpTime);
        pickTomorrow();
        MessageActivity messages = launch(MessageActivity.class, new Intent());
        ListView list = messages.findViewById(R.id.msgListView);
        waitUntil(() -> rows(list).getCount() > 0);
        BulletinActivity bulletins = launch(BulletinActivity.class, new Intent());
        XListView notices = bulletins.findViewById(R.id.bulletinListView);
        waitUntil(() -> rows(notices).getCount() == 2);
        settle();

        offline();
        click(detail, R.id.id_toPay);
        assertFailureShown(((BaseActivity) detail).progressDialog);
        click(pass, R.id.visIDCreate);
        assertFailureShown(((BaseActivity) pass).progressDialog);
        click(express, R.id.requestExpSubmit);
        assertFailureShown(((BaseActivity) express).progressDialog);
        // Each of these screens loads data as it opens; `owner` = 1 is added to every launch.
        Class<?>[] loading = {ExpressActivity.class, PropertyActivity.class, RelationActivity.class, LifeActivity.class};
        for (Class<?> screen : loading) {
            Activity opened = launch(screen.asSubclass(Activity.class), new Intent().putExtra("owner", 1));
            assertFailureShown(((BaseActivity) opened).progressDialog);
        }

        // Offline, the repair screen fails first when loading its types and again on submit; the
        // screen must stay open.
        GuaranteeActivity repair = launch(GuaranteeActivity.class, new Intent());
        assertFailureShown(repair.progressDialog);
        click(repair, R.id.guaraDate);
        pickTomorrow();
        type(repair, R.id.guaraPhone, "13800000001");
        type(repair, R.id.guaraDescription, "楼道灯不亮");
        click(repair, R.id.repairBtn);
        assertFailureShown(repair.progressDialog);
        assertFalse(repair.isFinishing());

        // Deleting row 1 with a long press and confirming must fail and close the message screen's
        // progress dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        dialogClick(R.id.remindOk);
        assertFailureShown(messages.progressDialog);
        // A message screen opened offline must fail its first load with its list no longer
        // refreshing. A load-more must fail too and leave `PAGE` at 1, so the next attempt asks
        // for the same page.
        MessageActivity refreshing = launch(MessageActivity.class, new Intent());
        assertFailureShown(null);
        assertFalse((Boolean) ReflectionHelpers.getField(refreshing.findViewById(R.id.msgListView), "refreshing"));
        refreshing.onLoadMore();
        assertFailureShown(null);
        assertEquals(1, (int) ReflectionHelpers.getField(refreshing, "PAGE"));

        // A failed pull on the notices, bills or public-services list must report the error and
        // clear the list's private `refreshing` flag.
        pull(notices);
        assertFailureShown(bulletins.progressDialog);
        assertFalse((Boolean) ReflectionHelpers.getField(notices, "refreshing"));
        PaymentActivity bills = launch(PaymentActivity.class, new Intent());
        assertFailureShown(null);
        assertFalse((Boolean) ReflectionHelpers.getField(bills.findViewById(R.id.paymentListView), "refreshing"));
        PublicService services = launch(PublicService.class, new Intent().putExtra("sortId", "31"));
        assertFailureShown(null);
        pull(services.findViewById(R.id.publicListView));
        assertFailureShown(null);
        assertFalse((Boolean) ReflectionHelpers.getField(services.findViewById(R.id.publicListView), "refreshing"));
    }
}
