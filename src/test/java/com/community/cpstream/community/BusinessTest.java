/*
 * Robolectric tests drive the business screens against the in-memory backend store that the
 * support class exposes. Each test is signed in as user "1" by the @Before method. The tests then
 * launch an activity or follow an intent, wait for the asynchronous loads, and check views,
 * started intents and the records written to the store. The private helpers build the
 * business-list and store-page intents, accept a time from the booking picker, read merchant names
 * from a list adapter, and lay out a ListView so that its row views exist. Network failures are
 * produced with offline() and online(), and each failure must show a message and close the
 * screen's progress dialog.
 */
package com.community.cpstream.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.BusinessComment;
import com.community.cpstream.community.activity.BusinessDetail;
import com.community.cpstream.community.activity.BusinessList;
import com.community.cpstream.community.activity.ChoiceProductList;
import com.community.cpstream.community.activity.EditServiceInfo;
import com.community.cpstream.community.activity.GoodsListActivity;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.activity.SearchBusiness;
import com.community.cpstream.community.activity.ServiceOrderList;
import com.community.cpstream.community.activity.StoreDetails;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.BusinessInfo;
import com.community.cpstream.community.bean.ChoiceInfo;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ServiceInfo;
import com.community.cpstream.community.personal.ApplyBusiness;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.personal.ServiceOrderDetails;
import com.community.cpstream.community.personal.ShopManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The business jobs: service orders, businesses, store pages, bookings, comments, the curated list, applications. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends AppTestSupport {

    /**
     * Runs before every test, so each screen sees user "1" as the current user.
     */
    @Before
    public void signInUserOne() {
        signIn("1");
    }

    @Test
    public void serviceOrdersOpenTheirDetails() throws Exception {
        Activity orders = launch(OrderActivity.class, new Intent());
        click(orders, R.id.serviceOrder);
        Activity list = follow(waitForStarted(orders));
        assertTrue(list instanceof ServiceOrderList);
        ListView serviceOrders = (ListView) list.findViewById(R.id.soListview);
        // Loading is asynchronous, so the test polls the adapter until both seeded orders are
        // there.
        waitUntil(() -> rows(serviceOrders).getCount() == 2);
        String newest = texts(row(serviceOrders, 0));
        // Row 0 is the newest order, 1002, which has no goods, so the row shows the "无"
        // placeholder and leaves out the price label.
        assertTrue(newest, newest.contains("快修家电维修") && newest.contains("无") && !newest.contains("价格"));

        // Item positions include the refresh header at position 0. Position 2 is therefore the
        // second data row, order 1001, which has a goods name, an amount and a memo.
        serviceOrders.performItemClick(null, 2, 0);
        Activity detail = follow(waitForStarted(list));
        assertTrue(detail instanceof ServiceOrderDetails);
        waitUntil(() -> text(detail, R.id.orderNum).equals("1001"));
        assertEquals("洁美家政", text(detail, R.id.shopName));
        assertEquals("日常保洁（2小时）", text(detail, R.id.goodsName));
        assertEquals("60.00", text(detail, R.id.orderMoney));
        assertEquals("请带上拖把", text(detail, R.id.memo));

        // Position 1 is the first data row, order 1002. It lacks goods, amount and memo, so the
        // detail screen hides all three rows.
        serviceOrders.performItemClick(null, 1, 0);
        Activity bare = follow(waitForStarted(list));
        waitUntil(() -> text(bare, R.id.orderNum).equals("1002"));
        assertEquals(View.GONE, bare.findViewById(R.id.goodsName_ll).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.orderMoney_ll).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.memo_ll).getVisibility());

        // folded, the refresh header takes no room; a pull loads a new order
        assertEquals(0, serviceOrders.getChildAt(0).getHeight());
        // Only the clone is edited, so the stored 1002 record keeps its fields.
        JSONObject booked = (JSONObject) backend.store().find("serviceOrders", "orderId", "1002").clone();
        // The current addTime makes 1003 newer than both seeded orders, and the pull must then
        // raise the count from 2 to 3.
        backend.store().list("serviceOrders").add(booked.fluentPut("orderId", "1003").fluentPut("addTime", System.currentTimeMillis()));
        pull(serviceOrders);
        waitUntil(() -> rows(serviceOrders).getCount() == 3);
    }

    @Test
    public void businessListSortsBySalesPriceAndDistance() throws Exception {
        // Sort id "1" has three seeded merchants, which are shown first in the screen's default
        // order.
        Activity screen = follow(businessList("1", "家政保洁"));
        ListView list = (ListView) screen.findViewById(R.id.businessListView);
        waitUntil(() -> merchants(list).size() == 3);
        assertEquals("[洁美家政, 邻里帮家政, 安心到家保洁]", merchants(list).toString());
        // Each sort button reloads the list asynchronously, so the test waits for the new first
        // merchant before it compares the full order.
        click(screen, R.id.price);
        waitUntil(() -> merchants(list).get(0).equals("安心到家保洁"));
        assertEquals("[安心到家保洁, 洁美家政, 邻里帮家政]", merchants(list).toString());
        click(screen, R.id.distance);
        waitUntil(() -> merchants(list).get(0).equals("邻里帮家政"));
        assertEquals("[邻里帮家政, 安心到家保洁, 洁美家政]", merchants(list).toString());
        // After the distance sort, the nearest merchant's row shows its distance in km.
        assertTrue(texts(row(list, 0)).contains("0.5km"));

        // This list has no header, so position 2 is the third merchant in distance order. That
        // merchant is 洁美家政, whose businessId is "1".
        list.performItemClick(null, 2, 0);
        Intent store = waitForStarted(screen);
        assertEquals(StoreDetails.class.getName(), store.getComponent().getClassName());
        assertEquals("1", ((BusinessInfo) store.getSerializableExtra("businessInfo")).getBusinessId());

        // Sort id "12" has no merchants, so the empty notice replaces the hidden list.
        Activity empty = follow(businessList("12", "水果生鲜"));
        waitUntil(() -> empty.findViewById(R.id.notBusiness).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.businessListView).getVisibility());
    }

    @Test
    public void storePageShowsThreeGoodsListsAllAndCalls() throws Exception {
        Activity store = follow(storeIntent("1"));
        ListView goods = (ListView) store.findViewById(R.id.storeListView);
        // The page counts as loaded only when the info block is visible and the goods list has 3
        // rows. Store "1" has four goods, and the "more" link leads to the full list.
        waitUntil(() -> store.findViewById(R.id.storeLinear).getVisibility() == View.VISIBLE && rows(goods).getCount() == 3);
        assertEquals("洁美家政", text(store, R.id.storeName));
        assertEquals("020-38881001", text(store, R.id.storePhone));
        assertEquals("4.5分", text(store, R.id.storeScore));
        assertEquals(View.VISIBLE, store.findViewById(R.id.serviceMore).getVisibility());

        click(store, R.id.serviceMore);
        Activity all = follow(waitForStarted(store));
        assertTrue(all instanceof GoodsListActivity);
        // The full goods screen shows all 4 goods, one more than the store page.
        waitUntil(() -> rows((ListView) all.findViewById(R.id.goodsListView)).getCount() == 4);

        click(store, R.id.storeCall);
        // The call intent uses ACTION_CALL with a tel: URI built from the phone number shown on
        // the page.
        Intent call = waitForStarted(store);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-38881001", call.getDataString());

        Activity bank = follow(storeIntent("7"));
        // Store "7" fills a different container, sdLinear, and does not offer the "more" link.
        waitUntil(() -> bank.findViewById(R.id.sdLinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bank.findViewById(R.id.serviceMore).getVisibility());
    }

    @Test
    public void bookingAServiceFromTheStorePageCreatesAnOrderOnceTheNetworkIsBack() throws Exception {
        Activity store = follow(storeIntent("1"));
        ListView goods = (ListView) store.findViewById(R.id.storeListView);
        waitUntil(() -> rows(goods).getCount() == 3);
        // row() lays the list out first, so the first goods row and its buy button exist as views.
        row(goods, 0).findViewById(R.id.goodsBuy).performClick();
        Activity book = follow(waitForStarted(store));
        assertTrue(book instanceof EditServiceInfo);
        // The phone field comes prefilled with the signed-in user's number.
        assertEquals("13800000001", text(book, R.id.editSerPhone));
        type(book, R.id.editSerName, "张晓明");
        pickTime(book);
        type(book, R.id.editSerRemark, "下午来");
        // The first submit goes out while offline. It must show the failure and close the progress
        // dialog, and it must leave the form open so the same data can be sent again once back
        // online.
        offline();
        click(book, R.id.editSerSubmit);
        assertFailureShown(((BaseActivity) book).progressDialog);
        online();
        click(book, R.id.editSerSubmit);
        waitForToast("预约成功");
        assertTrue(book.isFinishing());
        JSONObject order = backend.store().find("serviceOrders", "memo", "下午来");
        assertEquals("日常保洁（2小时）", order.getString("goodsName"));
        assertEquals("60.00", order.getString("price"));
        // The booked business's sales count in the store is expected to be 37 after this one
        // booking.
        assertEquals(37, backend.store().find("businesses", "businessId", "1").getIntValue("sales"));
    }

    @Test
    public void bookingChecksItsFieldsAndTheTime() throws Exception {
        // The baseline proves that none of the rejected submissions below writes an order.
        int orders = backend.store().list("serviceOrders").size();
        Activity store = follow(storeIntent("4"));
        waitUntil(() -> store.findViewById(R.id.storeLinear).getVisibility() == View.VISIBLE);
        // Booking from the reservation button picks no product, so the order saved at the end has
        // empty goodsName and price.
        click(store, R.id.reservNow);
        Activity book = follow(waitForStarted(store));
        // The prefilled phone is cleared so that the empty-phone check is reached after the name
        // check.
        type(book, R.id.editSerPhone, "");
        click(book, R.id.editSerSubmit);
        // The checks run in this order: name, phone, time, phone format, then time not in the
        // past. Each submit fixes one field and reaches the next check.
        assertEquals("请输入联系人姓名", toast());
        type(book, R.id.editSerName, "张晓明");
        click(book, R.id.editSerSubmit);
        assertEquals("请输入联系人电话", toast());
        type(book, R.id.editSerPhone, "12345");
        click(book, R.id.editSerSubmit);
        assertEquals("请选择上门时间", toast());
        ((TextView) book.findViewById(R.id.editSerTime)).setText("2015-01-01 09:00");
        click(book, R.id.editSerSubmit);
        // The malformed "12345" is reported only now, after every field is filled, so the format
        // check runs after the empty checks.
        waitForToast("请输入正确的电话号码");
        type(book, R.id.editSerPhone, "13800000001");
        click(book, R.id.editSerSubmit);
        waitForToast("上门时间不能早于现在");
        assertFalse(book.isFinishing());
        assertEquals(orders, backend.store().list("serviceOrders").size());

        pickTime(book);
        click(book, R.id.editSerSubmit);
        waitForToast("预约成功");
        // newest() picks the latest order of business "4", which is the one this booking created.
        JSONObject order = newest("serviceOrders", "businessId", "4");
        assertEquals("", order.getString("goodsName"));
        assertEquals("", order.getString("price"));
    }

    @Test
    public void searchLeadsToBusinessAndItsPagedComments() throws Exception {
        Activity search = launch(SearchBusiness.class, new Intent());
        click(search, R.id.searBusinebtn);
        // An empty keyword is rejected with a toast right away.
        assertEquals("请输入关键字", toast());
        type(search, R.id.searBusineEdit, "保洁");
        click(search, R.id.searBusinebtn);
        ListView found = (ListView) search.findViewById(R.id.searchBusinessList);
        // The search returns the two merchants whose entries match the keyword.
        waitUntil(() -> merchants(found).size() == 2);
        assertEquals("[洁美家政, 安心到家保洁]", merchants(found).toString());

        // The search list has no header offset, so position 0 is the first merchant, 洁美家政.
        found.performItemClick(null, 0, 0);
        Activity detail = follow(waitForStarted(search));
        assertTrue(detail instanceof BusinessDetail);
        waitUntil(() -> detail.findViewById(R.id.businessLinear).getVisibility() == View.VISIBLE);
        assertEquals("联系电话：020-38881001", text(detail, R.id.businessPhone));
        assertEquals("4.5分", text(detail, R.id.businessScore));

        click(detail, R.id.businessMore);
        BusinessComment comments = (BusinessComment) follow(waitForStarted(detail));
        ListView list = (ListView) comments.findViewById(R.id.bcListview);
        // The first page holds 10 comments, newest first.
        waitUntil(() -> rows(list).getCount() == 10);
        CommentInfo newest = (CommentInfo) rows(list).getItem(0);
        assertEquals("整体满意，下次还约。", newest.getContent());
        // The commenter's account is shown masked.
        assertEquals("138****0001", newest.getUserAccount());
        comments.onLoadMore();
        // Loading more appends the 11th comment.
        waitUntil(() -> rows(list).getCount() == 11);
        comments.onRefresh();
        // Refreshing reloads only the first page, so the count drops back to 10.
        waitUntil(() -> rows(list).getCount() == 10);
    }

    @Test
    public void curatedListShowsItsProducts() throws Exception {
        // Expected names are read from the store's products "1" to "3", in that order, so the list
        // comparison follows the seed data.
        List<String> names = new ArrayList<>();
        for (String id : new String[] {"1", "2", "3"}) {
            names.add(backend.store().find("products", "productId", id).getString("name"));
        }
        ChoiceInfo choice = new ChoiceInfo();
        choice.setAdId("1");
        choice.setTitle("本周精选");
        Activity screen = launch(ChoiceProductList.class, new Intent().putExtra("choiceInfo", choice));
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.choiceGridView);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((ProductInfo) grid.getAdapter().getItem(i)).getName());
        }
        assertEquals(names, shown);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue(((ProductInfo) grid.getAdapter().getItem(i)).getPrice() > 0);
        }
        // The grid has no header, so position 1 is the second product, whose id is "2".
        grid.performItemClick(null, 1, 0);
        Intent product = waitForStarted(screen);
        assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
        assertEquals("2", ((ProductInfo) product.getSerializableExtra("productInfo")).getProductId());
    }

    @Test
    public void merchantApplicationIsCheckedAndWaitsForReview() throws Exception {
        Activity manager = launch(ShopManager.class, new Intent());
        click(manager, R.id.apply);
        Activity apply = follow(waitForStarted(manager));
        assertTrue(apply instanceof ApplyBusiness);
        // The application checks name, empty phone, phone format and address in turn. The
        // description is not required for the form to pass.
        click(apply, R.id.applySubmit);
        assertEquals("姓名不能为空", toast());
        type(apply, R.id.applyName, "王老板");
        click(apply, R.id.applySubmit);
        assertEquals("手机号不能为空", toast());
        type(apply, R.id.applyPhone, "1380000");
        click(apply, R.id.applySubmit);
        assertEquals("请输入正确的电话号码", toast());
        type(apply, R.id.applyPhone, "13912345678");
        click(apply, R.id.applySubmit);
        assertEquals("地址不能为空", toast());
        type(apply, R.id.applyAddress, "阳光花园北门商铺5号");
        type(apply, R.id.applyDescraption, "水果零售");
        click(apply, R.id.applySubmit);
        waitForToast("申请已提交，请等待审核");
        assertTrue(apply.isFinishing());
        // The saved application keeps the description and starts with status 0.
        JSONObject saved = backend.store().find("businessApplies", "userId", "1");
        assertEquals("水果零售", saved.getString("description"));
        assertEquals(0, saved.getIntValue("status"));

        // A second application from the same user is refused while the first is pending. The
        // screen stays open and the store still holds one application.
        Activity again = launch(ApplyBusiness.class, new Intent());
        type(again, R.id.applyName, "王老板");
        type(again, R.id.applyPhone, "13912345678");
        type(again, R.id.applyAddress, "阳光花园北门商铺5号");
        click(again, R.id.applySubmit);
        waitForToast("您的申请正在审核中，请耐心等待");
        assertFalse(again.isFinishing());
        assertEquals(1, backend.store().list("businessApplies").size());
    }

    /**
     * Builds the business-list intent: "type" 1 plus a ServiceInfo carrying only the sort id and
     * name.
     */
    private static Intent businessList(String sortId, String name) {
        ServiceInfo service = new ServiceInfo();
        service.setSortId(sortId);
        service.setName(name);
        return new Intent(CommunityApplication.getInstance(), BusinessList.class)
                .putExtra("type", 1).putExtra("serviceInfo", service);
    }

    /**
     * The store page needs only the business id, so the BusinessInfo carries nothing else.
     */
    private static Intent storeIntent(String businessId) {
        BusinessInfo business = new BusinessInfo();
        business.setBusinessId(businessId);
        return new Intent(CommunityApplication.getInstance(), StoreDetails.class).putExtra("businessInfo", business);
    }

    /** Opens the time picker and takes the time it offers (now). */
    private static void pickTime(Activity book) {
        click(book, R.id.editSerTime);
        // Robolectric's ShadowDialog.getLatestDialog returns the dialog most recently shown, which
        // is the picker the click just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.time_dialog_ok).performClick();
        // Confirming must fill the time field; the booking submit rejects an empty time.
        assertFalse(text(book, R.id.editSerTime).isEmpty());
    }

    private static List<String> merchants(ListView list) {
        List<String> names = new ArrayList<>();
        // rows() is checked on every pass because it is null before an adapter is set. This way,
        // polling before the first load gets an empty list instead of a NullPointerException.
        for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
            names.add(((BusinessInfo) rows(list).getItem(i)).getMerchant());
        }
        return names;
    }

    /** The view the list shows for the row at this position (headers not counted). */
    private static View row(ListView list, int position) {
        // Measuring at 720 px wide and up to 4000 px tall, then laying out, makes the ListView
        // create child views, which getChildAt needs.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        list.measure(width, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        // Child indexes count header views and start at the first visible item. For example, with
        // one header and first visible position 0, row 0 is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void failedRequestsOfTheBusinessScreensAreToldAndCloseTheirProgress() throws Exception {
        BusinessInfo business = new BusinessInfo();
        business.setBusinessId("1");
        BusinessComment comments = launch(BusinessComment.class, new Intent().putExtra("businessInfo", business));
        ListView list = (ListView) comments.findViewById(R.id.bcListview);
        waitUntil(() -> rows(list).getCount() == 10);
        // Lets the first load finish completely before the network is cut, so the next failure
        // comes only from the actions that follow.
        settle();
        offline();

        ((View) ReflectionHelpers.getField(list, "footer")).performClick(); // load more
        // A failed load-more must close the progress dialog and clear the list's loading flag. It
        // must also leave PAGE at 1, so a later load-more asks for page 2 again.
        assertFailureShown(comments.progressDialog);
        assertFalse((Boolean) ReflectionHelpers.getField(list, "loading"));
        assertEquals(1, (int) ReflectionHelpers.getField(comments, "PAGE"));
        pull(list);
        assertFailureShown(comments.progressDialog);
        // A failed pull must likewise clear the refreshing flag, or the header would stay in the
        // refreshing state.
        assertFalse((Boolean) ReflectionHelpers.getField(list, "refreshing"));

        ChoiceInfo choice = new ChoiceInfo();
        choice.setAdId("1");
        choice.setTitle("本周精选");
        // Each of these four screens starts a request as soon as it opens. While offline, every
        // one must show the failure and close its dialog.
        Intent[] loads = {storeIntent("1"), new Intent(comments, BusinessDetail.class).putExtra("businessInfo", business),
                businessList("1", "家政保洁"), new Intent(comments, ChoiceProductList.class).putExtra("choiceInfo", choice)};
        BaseActivity screen = null;
        for (Intent load : loads) {
            screen = (BaseActivity) follow(load);
            assertFailureShown(screen.progressDialog);
        }
        // The last screen opened is the curated list, whose grid stays hidden when the load fails.
        assertEquals(View.GONE, screen.findViewById(R.id.choiceGridView).getVisibility()); // no placeholder products
        SearchBusiness search = launch(SearchBusiness.class, new Intent());
        type(search, R.id.searBusineEdit, "保洁");
        click(search, R.id.searBusinebtn);
        // Search sends its request only after a keyword is typed, so it is launched and driven
        // separately.
        assertFailureShown(search.progressDialog);
    }
}
