/*
 * Checks the My tab and the personal-centre screens under Robolectric, asserting both on the views
 * and on the records the backend store holds. Each test signs in a seeded user, launches a screen
 * and waits with waitUntil for its asynchronous replies. It then changes the store through
 * backend.store() or user(...), to show that a screen reloads or writes back. Screens a tap starts
 * are read with getNextStartedActivity and opened with follow where the next screen matters, and
 * picker or camera results are handed back with receiveResult. The failure tests call offline only
 * after the screens have loaded, so each failure comes from the request the tap sends.
 */
package com.community.cpstream.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.AboutUs;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.IntegralRuleActivity;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.activity.MyActivity;
import com.community.cpstream.community.activity.NewAddress;
import com.community.cpstream.community.activity.SetActivity;
import com.community.cpstream.community.adapter.MyBaseAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.OrderInfo;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.personal.AccountBalance;
import com.community.cpstream.community.personal.AddressManager;
import com.community.cpstream.community.personal.ApplyBusiness;
import com.community.cpstream.community.personal.AreaActivity;
import com.community.cpstream.community.personal.AuthenActivity;
import com.community.cpstream.community.personal.CollectActivity;
import com.community.cpstream.community.personal.CouponActivity;
import com.community.cpstream.community.personal.ExpInfoActivity;
import com.community.cpstream.community.personal.IntegralActivity;
import com.community.cpstream.community.personal.MyCommunity;
import com.community.cpstream.community.personal.MyEvents;
import com.community.cpstream.community.personal.OpinionActivity;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.personal.OrderDetails;
import com.community.cpstream.community.personal.PersonalCenter;
import com.community.cpstream.community.personal.RechargeActivity;
import com.community.cpstream.community.personal.RechargeRecord;
import com.community.cpstream.community.personal.ServiceOrderDetails;
import com.community.cpstream.community.view.RemindDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the My tab and the personal centre, each from the screen a person starts it on. */
@RunWith(RobolectricTestRunner.class)
public class MyTest extends AppTestSupport {

    @Test
    public void dashboardShowsTheUserRefreshesOnPullAndOpensEachEntry() throws Exception {
        signIn("1");
        final MyActivity my = launch(MyActivity.class, new Intent());
        // The user reply arrives asynchronously, so the test polls until the stored nick appears
        // before reading any other field.
        waitUntil(() -> "张晓明".equals(text(my, R.id.myNick)));
        settle(); // onResume asks for the user a second time
        assertEquals("128.50元", text(my, R.id.mySum));
        assertEquals("120", text(my, R.id.myIntegral));
        assertEquals("3", text(my, R.id.myCoupon)); // as 可使用 lists them: not the used one, nor the expired one

        // The changed nick can only show up if pull-to-refresh asks the server again, so this wait
        // proves the refresh reached the backend and did not reuse the loaded user.
        user("1").put("nick", "晓明");
        pull(my.findViewById(R.id.myRefreshLayout));
        waitUntil(() -> "晓明".equals(text(my, R.id.myNick)));

        // LinkedHashMap keeps insertion order, so the entries are tapped top to bottom.
        // getNextStartedActivity takes each started intent off the queue, so every tap is checked
        // against only the screen it started.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.mySet, SetActivity.class);
        entries.put(R.id.personalLinear, PersonalCenter.class);
        entries.put(R.id.linear_balance, AccountBalance.class);
        entries.put(R.id.linear_integral, IntegralActivity.class);
        entries.put(R.id.linear_coupon, CouponActivity.class);
        entries.put(R.id.myOrder, OrderActivity.class);
        entries.put(R.id.myCollect, CollectActivity.class);
        entries.put(R.id.myActivity, MyEvents.class);
        entries.put(R.id.myShop, ApplyBusiness.class);
        entries.put(R.id.myCommunity, MyCommunity.class);
        entries.put(R.id.myAddress, AddressManager.class);
        entries.put(R.id.myOpinion, OpinionActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            click(my, entry.getKey());
            Intent next = shadowOf(my).getNextStartedActivity();
            assertEquals(entry.getValue().getName(), next.getComponent().getClassName());
            // Only PersonalCenter receives the user, as a serializable extra. The check expects
            // the refreshed nick 晓明, so the dashboard must hand over the user from its latest
            // load, not the first one.
            if (entry.getValue() == PersonalCenter.class) {
                assertEquals("晓明", ((UserInfo) next.getSerializableExtra("userInfo")).getNick());
            }
        }
    }

    @Test
    public void profileTakesAvatarFromCameraOrAlbumNickAndSexAndTellsTheImService() throws Exception {
        cameraAndGallery();
        // The avatar checks read JMessageClient.getMyInfo, so the IM login is done before the
        // screen opens.
        imLogin("1");

        // camera, and a nick typed in the input dialog; the sex is left as it is
        PersonalCenter center = launch(PersonalCenter.class, new Intent().putExtra("userInfo", signIn("1")));
        click(center, R.id.personalHead);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        // The camera result comes back with RESULT_OK and null data, so the screen has to find the
        // photo where its own camera intent asked for it, not in the result intent.
        Intent camera = shadowOf(center).getNextStartedActivityForResult().intent;
        takePhoto(camera);
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        click(center, R.id.personalNick);
        // RemindDialog exposes its edit field statically; the text is set before OK is tapped so
        // that the confirm reads it.
        RemindDialog.getEditView().setText("小明同学");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_ok).performClick();
        assertEquals("小明同学", text(center, R.id.personalNick));
        save(center);
        waitForToast("保存成功");
        // The closed screen reports RESULT_OK to its caller. The sex stays 男 because this pass
        // never opens the sex list.
        assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
        assertEquals("小明同学", user("1").getString("nick"));
        assertEquals("男", user("1").getString("sex"));
        String cameraHead = user("1").getString("head");
        // The uploaded head is stored as an http URL ending in .jpg, and it is kept to prove that
        // the second upload replaces it.
        assertTrue(cameraHead, cameraHead.startsWith("http://") && cameraHead.endsWith(".jpg"));
        // The avatar reaches the IM client asynchronously, so the test waits for a non-empty path
        // and then checks that it names a real file.
        waitUntil(() -> !JMessageClient.getMyInfo().getAvatar().isEmpty());
        String avatar = JMessageClient.getMyInfo().getAvatar();
        assertTrue(new File(avatar).isFile());

        // album, and the sex picked from the list
        PersonalCenter again = launch(PersonalCenter.class, new Intent().putExtra("userInfo", signIn("1")));
        assertEquals("小明同学", text(again, R.id.personalNick));
        click(again, R.id.personalHead);
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhoto).performClick();
        Intent album = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
        // Two album results arrive in turn. The second file is 64 bytes longer than the first, so
        // a matching avatar length below can only mean the later pick won.
        File second = picture("second.jpg"); // picked over the first, a little longer
        try (FileOutputStream out = new FileOutputStream(second, true)) {
            out.write(new byte[64]);
        }
        shadowOf(again).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        click(again, R.id.personalSex);
        // Item 1 of the sex list is 女, as the label check that follows confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(again, R.id.personalSex));
        save(again);
        waitForToast("保存成功");
        assertEquals("女", user("1").getString("sex"));
        assertFalse(cameraHead.equals(user("1").getString("head")));
        // Waiting until the path differs from the first avatar, then comparing lengths, ties the
        // IM avatar to second.jpg.
        waitUntil(() -> !avatar.equals(JMessageClient.getMyInfo().getAvatar()));
        assertEquals(second.length(), new File(JMessageClient.getMyInfo().getAvatar()).length());

        // a user who never set the sex keeps it unset
        save(launch(PersonalCenter.class, new Intent().putExtra("userInfo", signIn("5"))));
        waitForToast("保存成功");
        assertEquals("", user("5").getString("sex"));
    }

    @Test
    public void balanceShowsAndRechargeIsNeverPaidHere() throws Exception {
        signIn("1");
        final AccountBalance balance = launch(AccountBalance.class, new Intent());
        // The same stored 128.50 reads "¥ 128.5" here, while the dashboard shows 128.50元, so the
        // two screens format the sum differently.
        waitUntil(() -> "¥ 128.5".equals(text(balance, R.id.balanceSum)));
        assertEquals(View.VISIBLE, balance.findViewById(R.id.accountLinear).getVisibility());
        // The title-bar action on this screen starts the recharge record.
        clickRight(balance);
        next(balance, RechargeRecord.class);
        click(balance, R.id.nowRecharge);
        Activity recharge = follow(shadowOf(balance).getNextStartedActivity());
        assertTrue(recharge instanceof RechargeActivity);

        // The three taps show the order of refusals. With no amount it asks for one. With 50
        // typed, the default pay path stops because its client is not installed. After switching
        // to createOrderAli, the payment itself fails.
        click(recharge, R.id.id_confirm);
        assertEquals("请输入充值金额", toast());
        type(recharge, R.id.id_money, "50");
        click(recharge, R.id.id_confirm);
        assertEquals("请先安装微信客户端", toast());
        click(recharge, R.id.createOrderAli);
        click(recharge, R.id.id_confirm);
        waitForToast("充值失败");
        // compareTo is used because BigDecimal.equals also compares scale, and 128.5 would not
        // equal 128.50; a result of 0 shows the failed recharge left the sum unchanged.
        assertEquals(0, user("1").getBigDecimal("sum").compareTo(new java.math.BigDecimal("128.50")));
        // The record test below starts from the same two seeded recharges, so a count of 2 shows
        // that the failed payment stored none.
        assertEquals(2, backend.store().findAll("recharges", "userId", "1").size());
    }

    @Test
    public void rechargeRecordListsAndReloadsOnEachPull() throws Exception {
        signIn("1");
        RechargeRecord record = launch(RechargeRecord.class, new Intent());
        ListView list = (ListView) record.findViewById(R.id.rechargeList);
        // The adapter is taken once, so the waits below watch the same adapter being refilled on
        // each pull.
        final ListAdapter rows = rows(list);
        waitUntil(() -> rows.getCount() == 2);
        assertEquals("50.00元", texts(rows.getView(0, null, list)).split("\n")[1]);

        // Each pass adds a recharge of 20 × count, stamped now + count so that it sorts newest.
        // For count 3 that is 60, which must top the list as 60.00元 while the count becomes 3, and
        // then 4 on the next pass. This shows that every pull reloads the list, not just the
        // first.
        for (int count = 3; count <= 4; count++) {
            JSONObject recharge = new JSONObject();
            recharge.put("userId", "1");
            recharge.put("sum", 20 * count);
            recharge.put("time", System.currentTimeMillis() + count);
            backend.store().list("recharges").add(recharge);
            pull(list);
            final int expected = count;
            waitUntil(() -> rows.getCount() == expected);
            assertEquals((20 * count) + ".00元", texts(rows.getView(0, null, list)).split("\n")[1]);
        }
    }

    @Test
    public void pointsShowTheTotalTheRecordsAndTheRules() throws Exception {
        IntegralActivity points = launch(IntegralActivity.class, new Intent().putExtra("userInfo", signIn("1")));
        final TextView total = (TextView) points.findViewById(R.id.myIntegralNum);
        ListView list = (ListView) points.findViewById(R.id.excRecordList);
        final ListAdapter rows = rows(list);
        // The total and the three records come from separate loads, so one wait covers both.
        waitUntil(() -> "120".equals(total.getText().toString()) && rows.getCount() == 3);
        String latest = texts(rows.getView(0, null, list));
        // The newest record begins with its kind 积分兑换 and ends with -40, so points spent are shown
        // as a negative line.
        assertTrue(latest, latest.startsWith("积分兑换\n") && latest.endsWith("-40\n"));

        clickRight(points);
        Activity rules = follow(shadowOf(points).getNextStartedActivity());
        assertTrue(rules instanceof IntegralRuleActivity);
        final WebView page = (WebView) rules.findViewById(R.id.id_wv);
        // The rules page is loaded into the WebView as data, not as a URL, so the test waits on
        // getLastLoadData.
        waitUntil(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("每日签到可得10积分"));
    }

    @Test
    public void ownerCancelsThenCertifiesAgain() throws Exception {
        signIn("1");
        final MyCommunity owned = launch(MyCommunity.class, new Intent());
        // mcLinear becomes visible only after the community reply has arrived.
        waitUntil(() -> owned.findViewById(R.id.mcLinear).getVisibility() == View.VISIBLE);
        assertEquals("阳光花园", text(owned, R.id.commName));
        assertEquals(View.VISIBLE, owned.findViewById(R.id.certified).getVisibility());
        assertEquals("取消认证", text(owned, R.id.authenBtn));
        // With owner set to 0, the server refuses 取消认证 with 尚未认证业主, and the progress dialog must
        // still close on that refusal.
        user("1").put("owner", 0); // refused: no longer an owner
        click(owned, R.id.authenBtn);
        dialogClick(R.id.remindOk);
        waitForToast("尚未认证业主");
        assertFalse(owned.progressDialog.isShowing());
        // With owner back at 1, the cancel succeeds: it sends the user to MainActivity and stores
        // owner 0.
        user("1").put("owner", 1);
        click(owned, R.id.authenBtn);
        dialogClick(R.id.remindOk);
        assertEquals(MainActivity.class.getName(), waitForStarted(owned).getComponent().getClassName());
        assertEquals(0, user("1").getIntValue("owner"));

        // A fresh screen now shows the uncertified state: the certified badge is gone and the
        // button reads 业主认证, which starts AuthenActivity.
        final Activity mine = launch(MyCommunity.class, new Intent());
        waitUntil(() -> mine.findViewById(R.id.mcLinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.certified).getVisibility());
        assertEquals("业主认证", text(mine, R.id.authenBtn));
        click(mine, R.id.authenBtn);
        Activity authen = follow(shadowOf(mine).getNextStartedActivity());
        assertTrue(authen instanceof AuthenActivity);
        type(authen, R.id.authenName, "张晓明");
        // A 14-digit number is refused on the device with a toast; the 18-character number ending
        // in X is then accepted.
        type(authen, R.id.authenIdCard, "44010619900101");
        type(authen, R.id.authenRoom, "5栋802");
        click(authen, R.id.authenSubmit);
        assertEquals("请输入正确的身份证号", toast());
        type(authen, R.id.authenIdCard, "44010619900101123X");
        click(authen, R.id.authenSubmit);
        waitForToast("认证成功");
        // After success, the screen reopens MyCommunity, and the store holds owner 1 and the typed
        // room.
        assertEquals(MyCommunity.class.getName(), waitForStarted(authen).getComponent().getClassName());
        assertEquals(1, user("1").getIntValue("owner"));
        assertEquals("5栋802", user("1").getString("room"));
    }

    @Test
    public void addressesAreListedPickedSetDefaultEditedAndDeleted() throws Exception {
        signIn("1");
        AddressManager manager = launch(AddressManager.class, new Intent());
        final ListView list = (ListView) manager.findViewById(R.id.addrListview);
        final ListAdapter rows = rows(list);
        waitUntil(() -> rows.getCount() == 2);
        settle(); // onResume asks for the addresses a second time
        // Row 0 is the default address 1, shown as area and details joined without a gap.
        assertEquals("广东省广州市天河区天河北路123号阳光花园5栋802", text(rows.getView(0, null, list), R.id.address));

        // Making address 2 the default sets its defaul to 1 and address 1's to 0, and the list
        // reorders so that the default comes first. substring(9) cuts off the nine characters of
        // 广东省深圳市南山区 and leaves the details.
        rows.getView(1, null, list).findViewById(R.id.addrDefault).performClick();
        waitForToast("设置成功");
        assertEquals(1, address("2").getIntValue("defaul"));
        assertEquals(0, address("1").getIntValue("defaul"));
        assertEquals("科技园南区创业路8号", text(rows.getView(0, null, list), R.id.address).substring(9));

        // The edit form opens filled from row 0. Only the name is changed, so the stored area must
        // come through untouched.
        rows.getView(0, null, list).findViewById(R.id.addrEdit).performClick();
        NewAddress edit = (NewAddress) follow(shadowOf(manager).getNextStartedActivity());
        assertEquals("科技园南区创业路8号", text(edit, R.id.newAddDetails));
        type(edit, R.id.newAddName, "李明");
        click(edit, R.id.newAddBtn);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("李明", address("2").getString("consignee"));
        assertEquals("广东省深圳市南山区", address("2").getString("area"));

        // Deleting the default address 2 makes address 1 the default again and leaves one row.
        rows.getView(0, null, list).findViewById(R.id.addrDele).performClick();
        dialogClick(R.id.remindOk);
        waitForToast("删除成功");
        assertNull(address("2"));
        assertEquals(1, address("1").getIntValue("defaul"));
        assertEquals(1, rows.getCount());

        // a tap on a row hands the address back (an order being made picks it so)
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals("1", shadowOf(manager).getResultIntent().getStringExtra("addrId"));

        // an error reply (the account is gone) leaves the list as it is
        backend.store().list("users").remove(user("1"));
        manager.onRefresh();
        settle();
        assertEquals(1, rows.getCount());
    }

    @Test
    public void imageOnlyControlsShowPicturesOfTheirOwn() throws Exception {
        signIn("1");
        MainActivity main = launch(MainActivity.class, new Intent());
        // Set.add returns false for a value already present, so each assertTrue proves the
        // drawable is a resource of its own. It must differ from icon_default and from every other
        // tab, state and button: 4 tabs × 2 states plus 2 row icons give 10 distinct ids.
        Set<Integer> pictures = new HashSet<>(Arrays.asList(R.mipmap.icon_default));
        for (int tab = 0; tab < 4; tab++) {
            Drawable icon = main.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.home_item).getBackground();
            // The empty state set and state_selected pick the normal and selected drawables of
            // each tab's state list, and getCurrent returns the one now in effect.
            for (int[] state : new int[][] {{}, {android.R.attr.state_selected}}) {
                icon.setState(state);
                assertTrue(pictures.add(shadowOf(icon.getCurrent()).getCreatedFromResId()));
            }
        }
        View row = LayoutInflater.from(main).inflate(R.layout.item_address, null);
        for (int id : new int[] {R.id.addrEdit, R.id.addrDele}) {
            assertTrue(pictures.add(shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId()));
        }
    }

    @Test
    public void newAddressMakesEachCheckAndTakesTheAreaFromThePicker() throws Exception {
        signIn("2");
        NewAddress form = launch(NewAddress.class, new Intent().putExtra("flag", 1));
        // The checks fire in a fixed order: name, phone, phone format, area, then details. Each
        // tap reports only the first check that fails, and 12800000002 fails on format while
        // 13800000002 passes.
        click(form, R.id.newAddBtn);
        assertEquals("收货人姓名不能为空", toast());
        type(form, R.id.newAddName, "李芳");
        click(form, R.id.newAddBtn);
        assertEquals("手机号不能为空", toast());
        type(form, R.id.newAddPhone, "12800000002");
        click(form, R.id.newAddBtn);
        assertEquals("请输入正确的电话号码", toast());
        type(form, R.id.newAddPhone, "13800000002");
        click(form, R.id.newAddBtn);
        assertEquals("请选择收货地区", toast());

        click(form, R.id.newAddArea);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // choose waits for each level's list to load before tapping, because the province, city
        // and district lists arrive asynchronously.
        AreaActivity area = (AreaActivity) follow(pick);
        choose(area, R.id.areaProvince, "广东省");
        choose(area, R.id.areaCity, "深圳市");
        // After a province and a city, the choice line joins them with spaces and shows 请选择 for
        // the district still open.
        assertEquals("广东省 深圳市 请选择", text(area, R.id.areaChoice));
        choose(area, R.id.areaDistrict, "福田区");
        // Picking the district closes the picker. Its result intent is handed to the form with
        // receiveResult, because the two screens are not linked here.
        assertTrue(area.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        assertEquals("广东省深圳市福田区", text(form, R.id.newAddArea));
        click(form, R.id.newAddBtn);
        assertEquals("详细地址不能为空", toast());

        type(form, R.id.newAddDetails, "福华路1号");
        click(form, R.id.newAddBtn);
        waitForToast("添加成功");
        assertTrue(form.isFinishing());
        // The stored address carries 440304 as the areaId of the picked district, together with
        // the joined area name, and it is saved as the default.
        JSONObject added = newest("addresses", "userId", "2");
        assertEquals("440304", added.getString("areaId"));
        assertEquals("广东省深圳市福田区", added.getString("area"));
        assertEquals(1, added.getIntValue("defaul"));
    }

    @Test
    public void feedbackIsSentAndEmptyContentIsTold() throws Exception {
        signIn("2");
        OpinionActivity opinion = launch(OpinionActivity.class, new Intent());
        click(opinion, R.id.opinionSubmit);
        assertEquals("内容不能为空", toast());
        // The empty check runs before any request, so no opinion is stored.
        assertTrue(backend.store().list("opinions").isEmpty());
        type(opinion, R.id.opinionContent, "小区门口的路灯坏了");
        click(opinion, R.id.opinionSubmit);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(opinion.isFinishing());
        assertEquals("小区门口的路灯坏了", backend.store().find("opinions", "userId", "2").getString("content"));
    }

    @Test
    public void settingsClearTheCacheCheckForUpdatesAndShowAboutUs() throws Exception {
        signIn("1");
        // A 2048-byte file in the cache dir shows as 2.00KB (2048 / 1024 = 2, with two decimals).
        // After clearing, the label reads 0K and the file is gone.
        File cached = new File(CommunityApplication.getInstance().getCacheDir(), "picture.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SetActivity set = launch(SetActivity.class, new Intent());
        assertEquals("2.00KB", text(set, R.id.caching));
        click(set, R.id.clearCache);
        dialogClick(R.id.remindOk);
        assertEquals("清理成功", toast());
        assertEquals("0K", text(set, R.id.caching));
        assertFalse(cached.exists());

        click(set, R.id.updateVersion);
        // With only the current version stored, the check reports 当前已是最新版本. Adding versionCode 2
        // makes the next check open a dialog titled with versionName and showing content.
        waitForToast("当前已是最新版本");
        JSONObject newer = JSON.parseObject("{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"http://app.community.example:8080/community/download/community-1.1.apk\",\"content\":\"修复问题\"}");
        backend.store().list("versions").add(newer);
        click(set, R.id.updateVersion);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        assertEquals("修复问题", shadowOf(update).getMessage().toString());

        click(set, R.id.aboutUs);
        Activity about = follow(shadowOf(set).getNextStartedActivity());
        assertTrue(about instanceof AboutUs);
        final WebView page = (WebView) about.findViewById(R.id.auWebView);
        // The about page is also loaded as data, so the test waits for getLastLoadData.
        waitUntil(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("悟空·社区管家"));
    }

    /**
     * Looks up a stored address by addressId; once the address is deleted the lookup gives null,
     * which the delete step asserts.
     */
    private static JSONObject address(String addressId) {
        return backend.store().find("addresses", "addressId", addressId);
    }

    /** Taps 保存 in the title bar and waits for the screen to close. */
    private static void save(final Activity activity) throws Exception {
        // The screen closes only after the save reply arrives, so the test waits on isFinishing
        // rather than asserting at once.
        clickRight(activity);
        waitUntil(activity::isFinishing);
    }

    /** A finger drags the view down and lets go. */
    /** Waits for the list to hold the row and taps it. */
    private static void choose(Activity activity, int listId, final String name) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        // The index sits in a one-element array because the lambda can only capture effectively
        // final locals. It stays -1 until a row's trimmed text equals name, and with duplicates
        // the last matching row wins.
        final int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(texts(list.getAdapter().getView(i, null, list)).trim())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The found position is passed straight to performItemClick with no view and id 0.
        list.performItemClick(null, at[0], 0);
    }

    @Test
    public void addressDefaultAndDeleteFailuresAreToldAndCloseTheProgress() throws Exception {
        signIn("1");
        AddressManager manager = launch(AddressManager.class, new Intent());
        ListView list = (ListView) manager.findViewById(R.id.addrListview);
        // The default and delete buttons live in the rows, so their progress dialog belongs to the
        // adapter, not the activity.
        MyBaseAdapter<?> rows = (MyBaseAdapter<?>) rows(list);
        waitUntil(() -> rows.getCount() == 2);
        settle();
        // The addresses load before offline is called, so both failures come from the row actions.
        offline();
        rows.getView(1, null, list).findViewById(R.id.addrDefault).performClick();
        assertFailureShown(rows.progressDialog);
        rows.getView(0, null, list).findViewById(R.id.addrDele).performClick();
        dialogClick(R.id.remindOk);
        assertFailureShown(rows.progressDialog);
    }

    @Test
    public void failedRequestsOfThePersonalScreensAreToldAndCloseTheirProgress() throws Exception {
        UserInfo me = signIn("1");
        OrderInfo order = new OrderInfo();
        order.setOrderId("1");
        order.setStatus(1);
        OrderDetails detail = launch(OrderDetails.class, new Intent().putExtra("orderInfo", order));
        ExpInfoActivity track = launch(ExpInfoActivity.class, new Intent().putExtra("orderInfo", order));
        MyCommunity community = launch(MyCommunity.class, new Intent());
        // The test waits until the order detail and the community screens have both loaded, and
        // settle lets their follow-up requests finish before offline.
        waitUntil(() -> "1".equals(text(detail, R.id.orderNum)) && community.findViewById(R.id.mcLinear).getVisibility() == View.VISIBLE);
        settle();
        offline();

        click(detail, R.id.orderDetailsBtn2); // 确认收货
        dialogClick(R.id.remindOk);
        assertFailureShown(detail.progressDialog);
        pull(track.findViewById(R.id.expListview));
        assertFailureShown(track.progressDialog);
        // The private refreshing field of the express list is read by reflection, to show that the
        // failed pull also ended the refresh indicator.
        assertFalse((Boolean) ReflectionHelpers.getField(track.findViewById(R.id.expListview), "refreshing"));
        click(community, R.id.authenBtn);
        dialogClick(R.id.remindOk);
        assertFailureShown(community.progressDialog);
        PersonalCenter center = launch(PersonalCenter.class, new Intent().putExtra("userInfo", me));
        clickRight(center);
        assertFailureShown(center.progressDialog);
        OpinionActivity opinion = launch(OpinionActivity.class, new Intent());
        type(opinion, R.id.opinionContent, "路灯坏了");
        click(opinion, R.id.opinionSubmit);
        assertFailureShown(opinion.progressDialog);

        // Each of these screens fails on its first load. Only RechargeRecord has rechargeList, so
        // the refreshing check applies there and passes on null for the others.
        Intent[] loads = {new Intent().setClass(opinion, CollectActivity.class),
                new Intent().setClass(opinion, OrderDetails.class).putExtra("orderInfo", order),
                new Intent().setClass(opinion, IntegralActivity.class).putExtra("userInfo", me),
                new Intent().setClass(opinion, MyCommunity.class),
                new Intent().setClass(opinion, ServiceOrderDetails.class).putExtra("orderId", "1001"),
                new Intent().setClass(opinion, RechargeRecord.class), new Intent().setClass(opinion, IntegralRuleActivity.class)};
        for (Intent load : loads) {
            BaseActivity screen = (BaseActivity) follow(load);
            assertFailureShown(screen.progressDialog);
            View list = screen.findViewById(R.id.rechargeList);
            assertTrue(list == null || !(Boolean) ReflectionHelpers.getField(list, "refreshing"));
        }
    }
}
