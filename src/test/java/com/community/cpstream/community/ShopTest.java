/*
 * Robolectric tests of the shop screens, each test driving them by clicks against a local backend
 * served over HTTP on backend.port(). Tests start activities with an intent, wait for replies,
 * then check the widgets and also read or edit the backend's store (products, carts, orders,
 * coupons, addresses, users) through backend.store(). The helpers at the bottom build intents,
 * place orders and carts straight through the backend, and find views and rows in the screens'
 * view trees. Shared state crosses tests and screens: the signed-in user, the store,
 * CommunityApplication.wxPayFlag and the order and coupon fragments kept in static fields, which
 * stay null until their tab has been shown. Several tests go offline part way through, after every
 * screen they need has already loaded, and then expect each later request to be reported as
 * failed.
 */
package com.community.cpstream.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.activity.CommentAcitivity;
import com.community.cpstream.community.activity.CommentList;
import com.community.cpstream.community.activity.CreateOrder;
import com.community.cpstream.community.activity.IntroductionActivity;
import com.community.cpstream.community.activity.PaymentDetail;
import com.community.cpstream.community.activity.ProductDetails;
import com.community.cpstream.community.activity.SearShopActivity;
import com.community.cpstream.community.activity.SecKillActivity;
import com.community.cpstream.community.activity.ShopActivity;
import com.community.cpstream.community.activity.ShopCartActivity;
import com.community.cpstream.community.activity.ShopListActivity;
import com.community.cpstream.community.activity.ShopOrderList;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.PaymentInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.fragment.CouponFragment;
import com.community.cpstream.community.fragment.CouponFragment2;
import com.community.cpstream.community.fragment.CouponFragment3;
import com.community.cpstream.community.fragment.NotCommentOrder;
import com.community.cpstream.community.fragment.NotPayOrder;
import com.community.cpstream.community.fragment.NotReceiveOrder;
import com.community.cpstream.community.fragment.ShopOrderFragment;
import com.community.cpstream.community.personal.AddressManager;
import com.community.cpstream.community.personal.CollectActivity;
import com.community.cpstream.community.personal.CouponActivity;
import com.community.cpstream.community.personal.ExpInfoActivity;
import com.community.cpstream.community.personal.OrderActivity;
import com.community.cpstream.community.personal.OrderDetails;
import com.community.cpstream.community.personal.PayActivity;
import com.community.cpstream.community.view.FooterView;
import com.community.cpstream.community.view.NumberSelectorView;
import com.community.cpstream.community.view.XListView;
import com.community.cpstream.community.wxapi.WXPayEntryActivity;
import com.community.cpstream.community.wxpay.WxPayClass;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop jobs, each from the screen a person starts it on. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestSupport {

    /**
     * Runs before every test, so each test starts as user 1; tests about user 2 switch with their
     * own signIn call.
     */
    @Before
    public void signInUserOne() {
        signIn("1");
    }

    @Test
    public void shopHomeShowsItsSectionsRefreshesAndItsButtonsOpenTheirScreens() throws Exception {
        ShopActivity shop = launch(ShopActivity.class, new Intent());
        // The three grids are filled by separate replies, so the wait below checks all three
        // counts together (5 hot, 2 flash-sale, 3 category items).
        GridView hot = (GridView) shop.findViewById(R.id.shopGridHot);
        GridView seckill = (GridView) shop.findViewById(R.id.shopSeckillGrid), sorts = (GridView) shop.findViewById(R.id.shopSortGrid);
        waitUntil(() -> hot.getAdapter().getCount() == 5 && seckill.getAdapter().getCount() == 2 && sorts.getAdapter().getCount() == 3);
        assertEquals(2, ((ViewGroup) shop.findViewById(R.id.shopRadioGroup)).getChildCount());
        assertEquals("当季鲜果", text(shop, R.id.themeName1));
        assertTrue(text(shop, R.id.timeDown).length() > 0);

        // Marks one more product as hot in the store, so the refresh has to fetch again to show
        // it: the hot grid goes from 5 items to 6.
        backend.store().find("products", "productId", "5").put("hot", 1);
        // SwipeRefreshLayout has no public getter for its listener; reading the private field and
        // calling onRefresh stands for a pull gesture without simulating touches.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(shop.findViewById(R.id.shopRefreshLayout), "mListener");
        pull.onRefresh();
        waitUntil(() -> hot.getAdapter().getCount() == 6);

        // Both the "more" link and the flash-sale banner are expected to open the flash-sale
        // screen.
        click(shop, R.id.more);
        next(shop, SecKillActivity.class);
        click(shop, R.id.shopSeckill);
        next(shop, SecKillActivity.class);
        click(shop, R.id.search);
        next(shop, SearShopActivity.class);
        click(shop, R.id.shopCart);
        next(shop, ShopCartActivity.class);
        ((GridView) shop.findViewById(R.id.shopSortGrid)).performItemClick(null, 1, 0);
        // Position 1 in the category grid is expected to open the list with flag 1 and sortId "2",
        // one past the position.
        Intent sort = shadowOf(shop).getNextStartedActivity();
        assertEquals(1, sort.getIntExtra("flag", 0));
        assertEquals("2", sort.getStringExtra("sortId"));
        click(shop, R.id.cup);
        // The theme button opens the same kind of list as a category, but with flag 2.
        Intent theme = shadowOf(shop).getNextStartedActivity();
        assertEquals(2, theme.getIntExtra("flag", 0));
        GridView themed = (GridView) follow(theme).findViewById(R.id.shopGridView);
        waitUntil(() -> themed.getAdapter().getCount() == 3); // 红富士苹果, 赣南脐橙, 巨峰葡萄: one page, no footer
        ScrollView scroll = (ScrollView) shop.findViewById(R.id.shopScroll);
        // Scrolls down first so that a return to 0 proves the top button worked.
        scroll.scrollTo(0, 300);
        click(shop, R.id.topBtn);
        // Smooth scrolling runs on the main looper, so a second of looper time lets it reach its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll(); // the frame that draws the smooth scroll's end
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void productListShowsEveryProductLoadsTheNextPageAndSorts() throws Exception {
        Intent intent = new Intent().putExtra("sortId", "1").putExtra("flag", 1);
        // Flag 1 with sortId "1" asks for the products of one category.
        ShopListActivity list = launch(ShopListActivity.class, intent);
        GridView grid = (GridView) list.findViewById(R.id.shopGridView);
        ListAdapter adapter = grid.getAdapter();
        // The first page is expected to give 15 products plus a footer: 16 adapter entries, with
        // the footer at index 15.
        waitUntil(() -> adapter.getCount() == 16);
        assertEquals("砀山酥梨", ((ProductInfo) adapter.getItem(8)).getName());
        assertFalse(adapter.getView(14, null, grid) instanceof FooterView);
        assertTrue(adapter.getView(15, null, grid) instanceof FooterView);
        assertEquals("红富士苹果", ((ProductInfo) adapter.getItem(0)).getName());
        ((ProductInfo) adapter.getItem(0)).setIntegral(100);
        // Binds item 1 into the view made for item 0, checking that the adapter resets what item
        // 0's points and stars left in a reused row.
        View recycled = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals(View.GONE, recycled.findViewById(R.id.inteAndPrice).getVisibility());
        ImageView star = (ImageView) ((ViewGroup) recycled.findViewById(R.id.productStar)).getChildAt(0);
        assertEquals(R.mipmap.star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Selecting the footer's position and reporting an idle scroll is what the list takes as
        // reaching the end and loading the next page.
        grid.setSelection(15);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the second page the count is still 16 but entry 15 is now an enabled product: the
        // footer is gone because every product is loaded.
        waitUntil(() -> adapter.getCount() == 16 && adapter.isEnabled(15));
        assertEquals("农家土鸡蛋", ((ProductInfo) adapter.getItem(15)).getName());

        // Each sort button reorders the same products, so each wait checks a product at a known
        // position for that order.
        click(list, R.id.price);
        waitUntil(() -> "上海青".equals(((ProductInfo) adapter.getItem(0)).getName()));
        click(list, R.id.distance);
        waitUntil(() -> "巨峰葡萄".equals(((ProductInfo) adapter.getItem(2)).getName()));
        click(list, R.id.defaultSort);
        waitUntil(() -> "赣南脐橙".equals(((ProductInfo) adapter.getItem(2)).getName()));
    }

    @Test
    public void searchFindsProductsAndTellsAnEmptyKeyword() throws Exception {
        SearShopActivity search = launch(SearShopActivity.class, new Intent());
        // An empty keyword is refused before any request, so the toast is read at once; found and
        // not-found answers need the reply and so are waited for.
        click(search, R.id.searchBtn);
        assertEquals("请输入商品关键字", toast());
        type(search, R.id.searchEdit, "苹果");
        click(search, R.id.searchBtn);
        waitForToast("共找到1件商品");
        GridView grid = (GridView) search.findViewById(R.id.searchList);
        // Clicking the single result is expected to hand that product (id "1") to the detail
        // screen.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("1", ((ProductInfo) detail.getSerializableExtra("productInfo")).getProductId());
        type(search, R.id.searchEdit, "榴莲");
        click(search, R.id.searchBtn);
        waitForToast("没有找到相关商品");
        // A search with no hits also empties the grid of the earlier results.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void flashSaleShowsItsThreeSlotsAndARunningItemIsBoughtAtItsPrice() throws Exception {
        // The purchase at the end needs a default address for user 1; address creates one when
        // there is none.
        address("1");
        SecKillActivity seckill = launch(SecKillActivity.class, new Intent());
        // The first two slots load together, showing an ended slot and a running one; the third
        // slot's status only appears after its tab is picked.
        waitUntil(() -> statuses(seckill).contains("已结束") && statuses(seckill).contains("抢购中"));
        // The middle tab's label ends with the slot's start hour.
        assertTrue(text(seckill, R.id.seckillRadio2).endsWith(":00场"));
        click(seckill, R.id.seckillRadio3);
        waitUntil(() -> statuses(seckill).contains("未开始"));
        click(seckill, R.id.seckillRadio2);
        shadowOf(Looper.getMainLooper()).idle();

        // Each slot has its own list; the one whose status reads "抢购中" is the running slot, and
        // the last such list found is kept.
        ListView running = null;
        for (View list : views(seckill.getWindow().getDecorView(), ListView.class)) {
            if ("抢购中".equals(((TextView) list.findViewById(R.id.seckillStatus)).getText().toString())) {
                running = (ListView) list;
            }
        }
        // Row 2 of the running slot is sold out: remaining 0, button text "已抢光", and clicking it
        // starts no screen.
        View soldOut = running.getAdapter().getView(2, null, running);
        assertEquals("剩余0件", text(soldOut, R.id.seckillProRemain));
        assertEquals("已抢光", text(soldOut, R.id.seckillProbuy));
        soldOut.findViewById(R.id.seckillProbuy).performClick();
        assertNull(shadowOf(seckill).getNextStartedActivity());
        // Reusing the sold-out row for row 1 checks that binding sets the red buy colour and count
        // back again.
        View grapes = running.getAdapter().getView(1, soldOut, running); // the sold-out row, recycled
        assertEquals(seckill.getResources().getColor(R.color.red), ((ColorDrawable) grapes.findViewById(R.id.seckillProbuy).getBackground()).getColor());
        assertEquals("剩余5件", text(grapes, R.id.seckillProRemain));
        grapes.findViewById(R.id.seckillProbuy).performClick();

        // The flash-sale buy opens the product screen with the flash price 9.9, its countdown
        // shown and add-to-cart not clickable.
        ProductDetails detail = (ProductDetails) follow(shadowOf(seckill).getNextStartedActivity());
        waitUntil(() -> "¥ 9.9".equals(text(detail, R.id.productPrice)));
        settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pdTimeDownLinear).getVisibility());
        assertFalse(detail.findViewById(R.id.addCar).isClickable());
        click(detail, R.id.buyNow);
        dialogClick(R.id.prDetailsOk);
        Intent order = shadowOf(detail).getNextStartedActivity();
        // Buying now passes one unit at the flash price to order creation.
        ProductInfo bought = products(order).get(0);
        assertEquals(9.9, bought.getPrice(), 0.001);
        assertEquals(1, bought.getNum());

        CreateOrder create = (CreateOrder) follow(order);
        waitUntil(() -> "¥9.9".equals(text(create, R.id.createOrderTotalCost)));
        click(create, R.id.createOrderSubmit);
        dialogClick(R.id.remindOk);
        waitForToast("支付成功");
        // The flash item showed 5 left, so one bought leaves 4 in the store.
        assertEquals(4, backend.store().find("seckills", "priceId", "401").getIntValue("num"));
        // User 1's balance starts at 128.50 (as the Alipay test checks) and 128.50 - 9.9 = 118.60.
        assertEquals("118.60", user("1").getBigDecimal("sum").toPlainString());
    }

    @Test
    public void specChoiceSetsPriceAndStockAndTheChosenSpecGoesToTheCart() throws Exception {
        // Only the product id goes in; the screen loads price, activity and specs itself.
        ProductDetails detail = launch(ProductDetails.class, productIntent("1"));
        waitUntil(() -> "¥ 9.9".equals(text(detail, R.id.productPrice)));
        settle(); // onResume asks for the details a second time
        assertEquals("满99减10", text(detail, R.id.productActivity));
        click(detail, R.id.addCar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spec dialog loads its stock after it opens, so the wait covers that reply; the
        // default spec has 80 in stock.
        waitUntil(() -> "库存：80".equals(text(dialog.getWindow().getDecorView(), R.id.prDetailStock)));

        // Picking a spec with no stock turns the confirm button into "无货" and makes it not
        // clickable.
        textView(dialog.getWindow().getDecorView(), "2.5kg").performClick();
        waitUntil(() -> "无货".equals(text(dialog.getWindow().getDecorView(), R.id.prDetailsOk)));
        assertFalse(dialog.findViewById(R.id.prDetailsOk).isClickable());
        assertEquals("库存：0", text(dialog.getWindow().getDecorView(), R.id.prDetailStock));
        // Picking the gift-box spec sets its own stock 6 and price 45.9.
        textView(dialog.getWindow().getDecorView(), "礼盒").performClick();
        waitUntil(() -> "库存：6".equals(text(dialog.getWindow().getDecorView(), R.id.prDetailStock)));
        assertEquals("45.9", text(dialog.getWindow().getDecorView(), R.id.prDetailsPrice));
        dialog.findViewById(R.id.prDetailsOk).performClick();
        waitForToast("已加入购物车");
        // The cart line saved in the store must carry the chosen spec's priceId 104, not the
        // default spec's.
        JSONObject line = newest("carts", "userId", "1");
        assertEquals("104", line.getString("priceId"));
        assertEquals(1, line.getIntValue("num"));

        // Buy-now after choosing a spec carries the same spec and price into the order.
        click(detail, R.id.buyNow);
        dialogClick(R.id.prDetailsOk);
        ProductInfo now = products(shadowOf(detail).getNextStartedActivity()).get(0);
        assertEquals("104", now.getPriceId());
        assertEquals(45.9, now.getPrice(), 0.001);
    }

    @Test
    public void favouriteTurnsOnAndOffAndTheDetailLeadsToReviewsAndIntroduction() throws Exception {
        ProductDetails detail = launch(ProductDetails.class, productIntent("1"));
        // The favourite button is shown only once the product's details have loaded.
        waitUntil(() -> detail.findViewById(R.id.detailsCollect).getVisibility() == View.VISIBLE);
        settle();
        click(detail, R.id.detailsCollect);
        waitForToast("收藏成功");
        // The favourites screen is opened while the product screen stays open, so the same product
        // screen can then remove the favourite.
        CollectActivity collect = launch(CollectActivity.class, new Intent());
        GridView kept = (GridView) collect.findViewById(R.id.collectGridView);
        waitUntil(() -> kept.getAdapter().getCount() == 1);
        assertEquals("红富士苹果", ((ProductInfo) kept.getAdapter().getItem(0)).getName());
        click(detail, R.id.detailsCollect);
        waitForToast("已取消收藏");
        // Removing the only favourite leaves user 1 with none in the store.
        assertNull(backend.store().find("favourites", "userId", "1"));

        ListView comments = (ListView) detail.findViewById(R.id.pcList);
        // The product screen lists two reviews; the full list also shows the reviewer's phone
        // masked.
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        click(detail, R.id.pcMore);
        Activity all = follow(shadowOf(detail).getNextStartedActivity());
        assertTrue(all instanceof CommentList);
        waitUntil(() -> texts(all.getWindow().getDecorView()).contains("个头有点小"));
        assertTrue(texts(all.getWindow().getDecorView()).contains("138****0002"));
        click(detail, R.id.productIntroduction_ll);
        // The introduction screen gets the product's description text as its "content" extra.
        Intent intro = next(detail, IntroductionActivity.class);
        assertTrue(intro.getStringExtra("content").contains("烟台红富士"));
    }

    @Test
    public void cartTotalsFollowTheCheckedItemsAndEachStoresDiscount() throws Exception {
        // Three cart lines for user 1 are made through the backend before the cart opens: two
        // apples, one pack of eggs, two tomatoes.
        addToCart("101", 2);
        addToCart("1602", 1);
        addToCart("1101", 2);
        ShopCartActivity cart = launch(ShopCartActivity.class, new Intent());
        waitUntil(() -> "¥ 76.5".equals(text(cart, R.id.cartTotal)));
        settle(); // onResume asks for the cart a second time, checking every item again
        // The cut line shows 5.0 taken off the 76.5 total.
        assertEquals("已减：¥5.0", text(cart, R.id.cartCutPrice));

        View tomato = row(cart, "普罗旺斯西红柿");
        // Unchecking the tomatoes drops the total from 76.5 to 69.7 and hides the cut line, so the
        // 5.0 off only applies while that row is checked; it also clears the select-all box.
        tomato.findViewById(R.id.cartCheck).performClick();
        assertEquals("¥ 69.7", text(cart, R.id.cartTotal));
        assertEquals(View.GONE, cart.findViewById(R.id.cartCutPrice).getVisibility());
        assertFalse(((CheckBox) cart.findViewById(R.id.shopCartCheck)).isChecked());
        ((CheckBox) cart.findViewById(R.id.shopCartCheck)).setChecked(true);
        assertEquals("¥ 76.5", text(cart, R.id.cartTotal));

        NumberSelectorView eggs = (NumberSelectorView) row(cart, "农家土鸡蛋").findViewById(R.id.cartNumber);
        // With one pack of eggs, minus is expected to leave the count at 1; half a second lets any
        // posted work run before the check.
        eggs.findViewById(R.id.minus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, eggs.getInputNumber());
        // Plus waits for the backend: the store's cart line must read 2 and the total rises 49.9,
        // from 76.5 to 126.4.
        eggs.findViewById(R.id.plus).performClick();
        waitUntil(() -> eggs.getInputNumber() == 2);
        assertEquals(2, backend.store().find("carts", "priceId", "1602").getIntValue("num"));
        assertEquals("¥ 126.4", text(cart, R.id.cartTotal));

        // A row's parent here is the store's inner goods list; the long press on it asks to remove
        // the tomatoes.
        ListView storeList = (ListView) row(cart, "普罗旺斯西红柿").getParent();
        storeList.getOnItemLongClickListener().onItemLongClick(storeList, row(cart, "普罗旺斯西红柿"), 1, 0);
        dialogClick(R.id.remindOk);
        waitForToast("已移除");
        assertNull(backend.store().find("carts", "priceId", "1101"));
        // Removing the two tomatoes takes 11.8 off: 126.4 becomes 114.6.
        waitUntil(() -> "¥ 114.6".equals(text(cart, R.id.cartTotal)));

        // Unchecking the apples leaves only the eggs (priceId 1602) to be paid for.
        row(cart, "红富士苹果").findViewById(R.id.cartCheck).performClick();
        click(cart, R.id.goPay);
        List<ProductInfo> paying = products(shadowOf(cart).getNextStartedActivity());
        assertEquals(1, paying.size());
        assertEquals("1602", paying.get(0).getPriceId());
    }

    @Test
    public void createOrderTakesAChosenAddressAndCouponAndPaysByBalance() throws Exception {
        address("1");
        // Type 1 with four apples at 9.9: 4 × 9.9 = 39.6.
        CreateOrder create = launch(CreateOrder.class, orderIntent(1, item("1", "101", 9.9, 4)));
        waitUntil(() -> "¥39.6".equals(text(create, R.id.createOrderTotalCost)));
        // The screen is expected to open with user 1's default address.
        assertEquals(backend.store().find("addresses", "addressId", address("1")).getString("consignee"), text(create, R.id.createOrderName));

        click(create, R.id.choiceAddr);
        // Address and coupon are chosen on screens started for a result; the test checks what was
        // started and then delivers the result by hand with receiveResult.
        ShadowActivity.IntentForResult chooseAddress = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(AddressManager.class.getName(), chooseAddress.intent.getComponent().getClassName());
        // A second address for user 1; it is not the default, since user 1 already has one.
        String other = address("1", "王丽", "13700000007");
        shadowOf(create).receiveResult(chooseAddress.intent, Activity.RESULT_OK, new Intent().putExtra("rec", "王丽")
                .putExtra("phone", "13700000007").putExtra("addr", "天河北路125号").putExtra("addrId", other));
        assertEquals("王丽", text(create, R.id.createOrderName));

        click(create, R.id.createOrderCoupon);
        ShadowActivity.IntentForResult chooseCoupon = shadowOf(create).getNextStartedActivityForResult();
        CouponActivity coupons = (CouponActivity) follow(chooseCoupon.intent);
        // The coupon tab keeps its fragment in a static field; its view is the list itself.
        ListView canUse = couponList(CouponFragment.couponFragment);
        waitUntil(() -> canUse.getChildCount() > 3);
        // A 100-threshold coupon is refused for a 39.6 order; the 30-threshold one is accepted and
        // closes the coupon screen.
        canUse.performItemClick(null, couponRow(canUse, "满100减10"), 0);
        assertEquals("不满足满减条件", toast());
        canUse.performItemClick(null, couponRow(canUse, "满30减5"), 0);
        assertTrue(coupons.isFinishing());
        // The coupon screen's own result intent is fed back, so the order screen reads what the
        // coupon screen really returned.
        shadowOf(create).receiveResult(chooseCoupon.intent, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("满30减5", text(create, R.id.choicedCoupon));
        // 39.6 - 5 = 34.6.
        assertEquals("¥34.6", text(create, R.id.createOrderTotalCost));

        click(create, R.id.createOrderSubmit);
        // The confirm dialog states the sum to pay, 34.6.
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要支付金额：34.6元"));
        dialogClick(R.id.remindOk);
        waitForToast("支付成功");
        assertTrue(create.isFinishing());
        // The store's order must carry the coupon id 2, the paid status 0 and the chosen
        // consignee.
        JSONObject order = backend.store().find("orders", "couponId", "2");
        assertEquals(0, order.getIntValue("status"));
        assertEquals("王丽", order.getString("consignee"));
        assertEquals(-1, backend.store().find("coupons", "couponsId", "2").getIntValue("status"));
        // 128.50 - 34.6 = 93.90 off the balance, and the first price of product 1 drops from 80 to
        // 76 in stock.
        assertEquals("93.90", user("1").getBigDecimal("sum").toPlainString());
        assertEquals(76, backend.store().find("products", "productId", "1").getJSONArray("prices").getJSONObject(0).getIntValue("number"));
    }

    @Test
    public void couponTabsListUsedAndExpiredCouponsWhichCannotBeChosen() throws Exception {
        CouponActivity coupons = launch(CouponActivity.class, new Intent());
        // Showing the expired tab is what fills CouponFragment3's static field, hence the null
        // check in the wait.
        click(coupons, R.id.couponExpired);
        ListView used = couponList(CouponFragment2.couponFragment);
        waitUntil(() -> CouponFragment3.couponFragment != null && couponList(CouponFragment3.couponFragment).getChildCount() > 2
                && used.getChildCount() > 2);
        ListView expired = couponList(CouponFragment3.couponFragment);
        // Coupons on the used and expired tabs answer with the same toast, and the coupon screen
        // stays open.
        used.performItemClick(null, couponRow(used, "满50减8"), 0);
        assertEquals("该优惠券已失效", toast());
        expired.performItemClick(null, couponRow(expired, "满150减20"), 0);
        assertEquals("该优惠券已失效", toast());
        assertFalse(coupons.isFinishing());
        // Clicking an expired coupon leaves its status -2 in the store.
        assertEquals(-2, backend.store().find("coupons", "couponsId", "5").getIntValue("status"));
    }

    @Test
    public void noAddressIsToldAndTooLittleBalanceIsRefused() throws Exception {
        signIn("2");
        // Removes every address of user 2 so the order screen has no default to show.
        backend.store().list("addresses").removeAll(backend.store().findAll("addresses", "userId", "2"));
        CreateOrder create = launch(CreateOrder.class, orderIntent(1, item("2", "201", 6.5, 1)));
        waitUntil(() -> "点击新增收货地址".equals(text(create, R.id.createOrderPhone)));
        click(create, R.id.createOrderSubmit);
        // With no address the submit is refused at once, before any request.
        assertEquals("请选择收货地址", toast());

        address("2");
        // A new screen is launched so it reads the address added just before.
        CreateOrder again = launch(CreateOrder.class, orderIntent(1, item("2", "201", 6.5, 1)));
        waitUntil(() -> text(again, R.id.createOrderName).length() > 0);
        click(again, R.id.createOrderSubmit);
        dialogClick(R.id.remindOk);
        waitForToast("余额不足，请先充值");
        assertFalse(again.isFinishing());
        // The failed balance payment leaves user 2's newest order in the store with status 5.
        assertEquals(5, newest("orders", "userId", "2").getIntValue("status"));
    }

    @Test
    public void alipayAnswersUnpaidWeChatOrAMissingAppIsToldAndTheBalanceThenPaysOneOrder() throws Exception {
        address("1");
        CreateOrder create = launch(CreateOrder.class, orderIntent(1, item("1", "101", 9.9, 1)));
        waitUntil(() -> "¥9.9".equals(text(create, R.id.createOrderTotalCost)));
        // With neither payment app installed, each submit only reports the missing app.
        click(create, R.id.createOrderAli);
        click(create, R.id.createOrderSubmit);
        waitUntil(() -> ShadowToast.showedToast("请先安装支付宝客户端"));
        click(create, R.id.createOrderWX);
        click(create, R.id.createOrderSubmit);
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端"));
        // Once the WeChat app counts as installed, WeChat payment is refused as not supported.
        installApp("com.tencent.mm");
        click(create, R.id.createOrderSubmit);
        waitForToast("暂不支持微信支付，请选择其他支付方式");

        // With Alipay installed the payment is answered as failed and the order list opens.
        installApp("com.eg.android.AlipayGphone");
        click(create, R.id.createOrderAli);
        click(create, R.id.createOrderSubmit);
        waitForToast("购买失败");
        next(create, ShopOrderList.class);
        // None of the orders made by those submits may be paid (status 0).
        for (JSONObject order : backend.store().findAll("orders", "userId", "1")) {
            assertTrue(order.getIntValue("status") != 0);
        }
        // setScale(2) makes the comparison independent of how many decimals the stored balance
        // has; the failed payments charged nothing.
        assertEquals("128.50", user("1").getBigDecimal("sum").setScale(2).toPlainString());
        // after those submits, paying by balance pays this submit's order alone
        click(create, R.id.createOrderYE);
        // 128.50 - 9.9 = 118.60: the balance pays for one order only.
        click(create, R.id.createOrderSubmit);
        dialogClick(R.id.remindOk);
        waitForToast("支付成功");
        assertEquals("118.60", user("1").getBigDecimal("sum").toPlainString());
    }

    @Test
    public void ordersAreConfirmedTrackedShownPaidCancelledAndDeleted() throws Exception {
        address("1");
        // Two unpaid orders for user 1 made through the backend: 16 units of priceId 201 and one
        // of 301.
        String unpaid = placeOrder("201", 16);
        String other = placeOrder("301", 1);
        signIn("2"); // no orders: the list says so until user 1's orders come
        Activity mine = launch(OrderActivity.class, new Intent());
        click(mine, R.id.shopOrder);
        ShopOrderList orders = (ShopOrderList) follow(shadowOf(mine).getNextStartedActivity());
        ListView all = orderList(ShopOrderFragment.shopOrderFragment);
        View none = ShopOrderFragment.shopOrderFragment.getView().findViewById(R.id.notOrderText);
        settle();
        assertEquals(View.VISIBLE, none.getVisibility());
        signIn("1");
        // The pull reloads the list as user 1.
        pull(all);
        waitUntil(() -> all.getAdapter().getCount() == 6);
        assertEquals(View.GONE, none.getVisibility());
        settle(); // onResume asks for the orders a second time

        // Order "1" comes with the store; its first button opens delivery tracking, which shows
        // the courier line.
        orderRow(all, "1").findViewById(R.id.shopOrderBtn1).performClick();
        Activity track = follow(shadowOf(orders).getNextStartedActivity());
        assertTrue(track instanceof ExpInfoActivity);
        waitUntil(() -> texts(track.getWindow().getDecorView()).contains("商家已发货，配送员：王师傅 13900001111"));

        // The row view passed here is a fresh one built by orderRow, not the one on screen.
        all.performItemClick(orderRow(all, unpaid), position(all, unpaid), 0);
        OrderDetails detail = (OrderDetails) follow(shadowOf(orders).getNextStartedActivity());
        waitUntil(() -> unpaid.equals(text(detail, R.id.orderNum)));
        // The unpaid order's actual amount is 94.0, and the pay screen asks for the same sum.
        assertEquals("¥94.0", text(detail, R.id.orderActualAmount));
        click(detail, R.id.orderDetailsBtn2);
        PayActivity pay = (PayActivity) follow(shadowOf(detail).getNextStartedActivity());
        assertEquals("¥94.0", text(pay, R.id.payTotalCost));
        click(pay, R.id.paySubmit);
        dialogClick(R.id.remindOk);
        waitForToast("支付成功");
        // Paying from the detail screen sets that order's status to 0.
        assertEquals(0, backend.store().find("orders", "orderId", unpaid).getIntValue("status"));

        orderRow(all, "1").findViewById(R.id.shopOrderBtn2).performClick();
        dialogClick(R.id.remindOk);
        waitForToast("已确认收货");
        // Confirming receipt of order "1" sets its status to 2.
        assertEquals(2, backend.store().find("orders", "orderId", "1").getIntValue("status"));

        // The other order's first button reads "取消订单" while unpaid and "删除订单" once cancelled, and
        // the waits follow that change.
        waitUntil(() -> "取消订单".equals(text(orderRow(all, other), R.id.shopOrderBtn1)));
        orderRow(all, other).findViewById(R.id.shopOrderBtn1).performClick();
        dialogClick(R.id.remindOk);
        waitForToast("订单已取消");
        // Cancelling puts the one unit back, so the first price of product 3 reads 50 in stock
        // again.
        assertEquals(50, backend.store().find("products", "productId", "3").getJSONArray("prices").getJSONObject(0).getIntValue("number"));
        waitUntil(() -> "删除订单".equals(text(orderRow(all, other), R.id.shopOrderBtn1)));
        orderRow(all, other).findViewById(R.id.shopOrderBtn1).performClick();
        dialogClick(R.id.remindOk);
        waitForToast("订单已删除");
        assertNull(backend.store().find("orders", "orderId", other));
        // Asked straight, the backend refuses with this message for the paid but unfinished order.
        assertEquals("订单未完成，不能删除", call("app/ChangeOrderStatus", "orderId", unpaid, "status", "0").getString("msg"));
    }

    @Test
    public void aReceivedProductIsReviewedOnceWithARatingAndWords() throws Exception {
        ShopOrderList orders = launch(ShopOrderList.class, new Intent());
        click(orders, R.id.orderNotComm);
        // The not-reviewed tab fills NotCommentOrder's static field and is expected to hold 3
        // rows.
        waitUntil(() -> NotCommentOrder.notCommentOrder != null && orderList(NotCommentOrder.notCommentOrder).getAdapter().getCount() == 3);
        ListView toReview = orderList(NotCommentOrder.notCommentOrder);
        toReview.performItemClick(null, 1, 0);
        CommentAcitivity review = (CommentAcitivity) follow(shadowOf(orders).getNextStartedActivity());
        assertEquals("红富士苹果", text(review, R.id.commentName));
        // Without a rating the submit is refused before any request; without words it is refused
        // after one.
        click(review, R.id.commentSubmit);
        assertEquals("请选择评分", toast());
        ((RatingBar) review.findViewById(R.id.commentRating)).setRating(3);
        click(review, R.id.commentSubmit);
        waitForToast("请填写评价内容");
        type(review, R.id.commentContent, "新鲜，包装完好");
        click(review, R.id.commentSubmit);
        waitForToast("评价成功");
        assertTrue(review.isFinishing());
        // After the 3-star review the product's stored star value reads 4.0.
        assertEquals(4.0, backend.store().find("products", "productId", "1").getDoubleValue("star"), 0.001);
        // A second review of the same order line is refused by the backend.
        assertEquals("该商品已评价", call("app/toAddJudge", "userId", "1", "orderId", "2", "goodsId", "1", "recId", "2",
                "content", "再评一次", "star", "5").getString("msg"));
    }

    @Test
    public void pointsExchangeTakesThePointsAndRefusesWhenTooFew() throws Exception {
        address("1");
        // A points exchange: product 19, no priceId, 5.0 plus 100 points, sent with order type 2.
        ProductInfo goods = item("19", "", 5.0, 1);
        goods.setScoreId("1");
        goods.setIntegral(100);
        CreateOrder create = launch(CreateOrder.class, orderIntent(2, goods));
        // The points cut is shown as soon as the screen opens, before any reply.
        assertEquals("-100", text(create, R.id.cutintegral));
        waitUntil(() -> text(create, R.id.createOrderName).length() > 0);
        click(create, R.id.createOrderSubmit);
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要支付金额：5.0元"));
        dialogClick(R.id.remindOk);
        waitForToast("支付成功");
        JSONObject user = user("1");
        // User 1 ends with 20 points, so 100 were taken from 120; the balance pays the 5.0: 128.50
        // - 5.0 = 123.50.
        assertEquals(20, user.getIntValue("integral"));
        assertEquals("123.50", user.getBigDecimal("sum").toPlainString());

        // 20 points are fewer than the 100 needed, so the second exchange is refused.
        CreateOrder again = launch(CreateOrder.class, orderIntent(2, goods));
        waitUntil(() -> text(again, R.id.createOrderName).length() > 0);
        click(again, R.id.createOrderSubmit);
        waitForToast("抱歉，您的积分不足");
    }

    @Test
    public void weChatResultGoesToTheScreenThatPaid() throws Exception {
        PaymentInfo bill = new PaymentInfo();
        bill.setName("物业费");
        bill.setNumber("1");
        // The bill screen must be open, since the WeChat result goes to the screen that paid.
        PaymentDetail paying = launch(PaymentDetail.class, new Intent().putExtra("paymentInfo", bill));
        new WxPayClass(paying, "1", "账单缴费", 1.0, "");
        // wxPayFlag picks where the result goes: 2 here for the bill, 3 below for an order; it is
        // set again before each result.
        CommunityApplication.wxPayFlag = 2;
        wxResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("缴费失败", toast());
        CommunityApplication.wxPayFlag = 2;
        new WxPayClass(paying, "1", "账单缴费", 1.0, "");
        wxResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("缴费成功", toast());
        // A successful bill payment closes the bill screen.
        assertTrue(paying.isFinishing());

        address("1");
        CreateOrder create = launch(CreateOrder.class, orderIntent(1, item("1", "101", 9.9, 1)));
        CommunityApplication.wxPayFlag = 3;
        wxResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("购买成功", toast());
        assertTrue(create.isFinishing());
        // The order result leaves the flag at 0.
        assertEquals(0, CommunityApplication.wxPayFlag);
    }

    @Test
    public void aFlashSaleOfOneSlotShowsThatSlotAlone() throws Exception {
        // Keeps only the slot with sortId "2", so one slot alone is shown and the other two tabs
        // are gone.
        backend.store().list("seckillSlots").removeIf(s -> !"2".equals(((JSONObject) s).getString("sortId")));
        SecKillActivity seckill = launch(SecKillActivity.class, new Intent());
        waitUntil(() -> statuses(seckill).contains("抢购中"));
        assertEquals(View.GONE, seckill.findViewById(R.id.seckillRadio2).getVisibility());
        assertEquals(View.GONE, seckill.findViewById(R.id.seckillRadio3).getVisibility());
    }

    @Test
    public void theShopsAdTimerStopsWhenTheShopCloses() throws Exception {
        // setup runs the screen through create, start and resume; its executor is created later,
        // hence the wait.
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, new Intent()).setup();
        waitUntil(() -> ReflectionHelpers.getField(shop.get(), "scheduledExecutorService") != null);
        shop.destroy();
        // destroy is expected to shut the ad timer's executor down.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(shop.get(), "scheduledExecutorService")).isShutdown());
    }

    @Test
    public void aCouponChosenForAPointsExchangeTakesItsSumOffThePrice() throws Exception {
        address("1");
        ProductInfo goods = item("19", "", 5.0, 1);
        goods.setScoreId("1");
        // No points are set on this item, so only the coupon changes the price.
        CreateOrder create = launch(CreateOrder.class, orderIntent(2, goods));
        click(create, R.id.createOrderCoupon);
        // A coupon result is faked with a sum of 2, so 5.0 - 2 = 3.0.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("couponId", "2").putExtra("reach", "满30减2").putExtra("sum", 2f));
        assertEquals("¥3.0", text(create, R.id.createOrderTotalCost));
    }

    // ---------------------------------------------------------------- helpers

    /** The user's default address id, giving the user one when there is none. */
    private static String address(String userId) {
        // Returns the first address whose "defaul" flag is 1.
        for (JSONObject a : backend.store().findAll("addresses", "userId", userId)) {
            if (a.getIntValue("defaul") == 1) {
                return a.getString("addressId");
            }
        }
        // With no default, a new address is made, which becomes the default only if the user has
        // no address at all.
        return address(userId, "张晓明", "13800000001");
    }

    private static String address(String userId, String consignee, String phone) {
        // The store hands out the next free address id.
        String id = backend.store().nextId("addresses", "addressId");
        backend.store().list("addresses").add(new JSONObject().fluentPut("addressId", id).fluentPut("userId", userId)
                .fluentPut("consignee", consignee).fluentPut("phone", phone).fluentPut("areaId", "1")
                .fluentPut("area", "广州市天河区").fluentPut("address", "天河北路123号阳光花园3栋1201")
                .fluentPut("defaul", backend.store().findAll("addresses", "userId", userId).isEmpty() ? 1 : 0));
        // "defaul" is 1 only for the user's first address, so addresses added later never take
        // over the default.
        return id;
    }

    /** Asks the backend directly, as another screen of the app would. */
    private static JSONObject call(String path, String... params) throws Exception {
        // params are name/value pairs in order; an odd count fails on params[i + 1].
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // The first pair starts the query with "?" and later ones with "&"; only values are
            // URL-encoded, so names must already be plain.
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + backend.port() + "/community/" + path + query);
        // NO_PROXY keeps the request on the loopback backend even if a system proxy is set.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // The pairs go in the query string of a POST with no body.
        connection.setRequestMethod("POST");
        // A "\\A" delimiter makes the whole reply one token; an error status makes getInputStream
        // throw, so only successful replies are parsed.
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return JSON.parseObject(all.next());
        }
    }

    private static void addToCart(String priceId, int num) throws Exception {
        JSONObject p = null;
        // Finds the product whose JSON text holds this priceId; the closing quote in the pattern
        // keeps "101" from matching "1011". The priceId must exist in the products, or p stays
        // null.
        for (Object o : backend.store().list("products")) {
            if (((JSONObject) o).toJSONString().contains("\"priceId\":\"" + priceId + "\"")) {
                p = (JSONObject) o;
            }
        }
        // The backend must answer status 1; the line always goes to user 1's cart.
        assertEquals(1, call("app/AddToCart", "userId", "1", "productId", p.getString("productId"), "priceId", priceId,
                "goodsNumber", String.valueOf(num)).getIntValue("status"));
    }

    /** An unpaid order of user 1 placed through the backend; its id. */
    private static String placeOrder(String priceId, int num) throws Exception {
        // The goods list is sent as a JSON string: for ("201", 16) it is
        // {"data":[{"priceId":"201","num":16}]}.
        String goods = "{\"data\":[{\"priceId\":\"" + priceId + "\",\"num\":" + num + "}]}";
        // Every order placed here uses user 1's default address, buyType 1 and voucherId 0.
        JSONObject reply = call("app/CreateOrder", "userId", "1", "goodsList", goods, "addressId", address("1"), "buyType", "1", "voucherId", "0");
        // Only the first order id of the reply is returned.
        return reply.getJSONObject("data").getJSONArray("orderIds").getJSONObject(0).getString("orderId");
    }

    /**
     * A product as the order screen receives it, named after its id.
     */
    private static ProductInfo item(String productId, String priceId, double price, int num) {
        ProductInfo p = new ProductInfo();
        p.setProductId(productId);
        p.setPriceId(priceId);
        p.setName("商品" + productId);
        p.setPrice(price);
        p.setNum(num);
        return p;
    }

    /**
     * Type 1 is the ordinary purchase and type 2 a points exchange in the tests above.
     */
    private static Intent orderIntent(int type, ProductInfo... items) {
        ArrayList<ProductInfo> list = new ArrayList<>();
        for (ProductInfo p : items) {
            list.add(p);
        }
        // The list is an ArrayList so the serializable putExtra overload takes it, and products
        // reads it back.
        return new Intent().putExtra("type", type).putExtra("productList", list);
    }

    private static Intent productIntent(String productId) {
        // Only the product id is set; the detail and review screens are given nothing else.
        ProductInfo p = new ProductInfo();
        p.setProductId(productId);
        return new Intent().putExtra("productInfo", p);
    }

    @SuppressWarnings("unchecked")
    private static List<ProductInfo> products(Intent intent) {
        // Reads back the list the screen put in its started intent.
        return (List<ProductInfo>) intent.getSerializableExtra("productList");
    }

    private static void wxResult(int errCode) {
        // A fresh entry screen takes each result, as a real WeChat callback would.
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Idling runs what onResp posts to the main looper, so the toast and finish are seen right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text view under root showing exactly this text. */
    private static View textView(View root, String text) {
        // views lists the tree parent first, so the first match is the topmost one in that order.
        for (View view : views(root, TextView.class)) {
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        // Fails the test rather than returning null when no view shows the text.
        throw new AssertionError("no view shows " + text);
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // root itself is counted when it has the type, so the result includes it.
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            // Children are visited in order, each subtree fully before the next.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String statuses(Activity seckill) {
        StringBuilder all = new StringBuilder();
        // Each slot list's status text, joined with spaces; a list without a status view adds an
        // empty entry.
        for (View list : views(seckill.getWindow().getDecorView(), ListView.class)) {
            TextView status = (TextView) list.findViewById(R.id.seckillStatus);
            all.append(status == null ? "" : status.getText()).append(' ');
        }
        return all.toString();
    }

    /** The cart's product row showing this name. */
    private static View row(Activity cart, String name) {
        View view = textView(cart.getWindow().getDecorView(), name);
        // Climbs from the name's text view until its parent is a ListView other than the outer
        // store list, giving the row of the inner goods list.
        while (!(view.getParent() instanceof ListView) || ((View) view.getParent()).getId() == R.id.shopCartList) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static ListView couponList(android.support.v4.app.Fragment fragment) {
        // In the coupon fragments the fragment's view is the list itself.
        return (ListView) fragment.getView();
    }

    private static int couponRow(ListView list, String reach) {
        // Only rows laid out now are searched; rows lacking a couponReach view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.couponReach) != null && reach.equals(text(row, R.id.couponReach))) {
                // Adding the first visible position turns a child index into the adapter position
                // that performItemClick needs.
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no coupon " + reach);
    }

    private static ListView orderList(android.support.v4.app.Fragment fragment) {
        // In the order fragments the list sits inside the fragment's view.
        return (ListView) fragment.getView().findViewById(R.id.shoplistview);
    }

    private static int position(AdapterView<?> list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Entries that are not OrderInfo are skipped.
            if (item instanceof com.community.cpstream.community.bean.OrderInfo
                    && orderId.equals(((com.community.cpstream.community.bean.OrderInfo) item).getOrderId())) {
                return i;
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** The order list's row of this order, as the list shows it now. */
    private static View orderRow(ListView list, String orderId) {
        // Builds a fresh row with no view to recycle, so it shows the adapter's current data,
        // whatever the screen has drawn.
        return list.getAdapter().getView(position(list, orderId), null, list);
    }

    @Test
    public void shopCartOrderAndCouponFailuresAreToldAndStopTheirSpinners() throws Exception {
        // Every screen below loads once online, so after going offline only the later requests can
        // fail.
        addToCart("101", 2);
        ShopActivity shop = launch(ShopActivity.class, new Intent());
        waitUntil(() -> ((GridView) shop.findViewById(R.id.shopGridHot)).getAdapter().getCount() == 5);
        ShopCartActivity cart = launch(ShopCartActivity.class, new Intent());
        waitUntil(() -> "¥ 19.8".equals(text(cart, R.id.cartTotal)));
        ShopOrderList orders = launch(ShopOrderList.class, new Intent());
        // Showing the last order and coupon tabs before going offline fills their fragments'
        // static fields.
        click(orders, R.id.orderNotComm);
        CouponActivity coupons = launch(CouponActivity.class, new Intent());
        click(coupons, R.id.couponExpired);
        settle();
        offline();

        SwipeRefreshLayout shopRefresh = shop.findViewById(R.id.shopRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(shopRefresh, "mListener")).onRefresh();
        assertFailureShown(shop.progressDialog);
        assertFalse(shopRefresh.isRefreshing());

        SwipeRefreshLayout cartRefresh = cart.findViewById(R.id.cartRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(cartRefresh, "mListener")).onRefresh();
        assertFailureShown(null);
        assertFalse(cartRefresh.isRefreshing());
        View apple = row(cart, "红富士苹果");
        ListView goods = (ListView) apple.getParent();
        // The long press asks to remove the apples; confirm accepts with the dialog showing this
        // question.
        goods.getOnItemLongClickListener().onItemLongClick(goods, apple, goods.getPositionForView(apple), 0);
        confirm("移除该商品？");
        assertFailureShown(null);
        assertFalse(cartRefresh.isRefreshing());

        // lists and tabs line up by index; the array reads the static fields now, before the loop
        // clicks any tab.
        android.support.v4.app.Fragment[] lists = {ShopOrderFragment.shopOrderFragment, NotPayOrder.notPayOrder,
                NotReceiveOrder.notReceiveOrder, NotCommentOrder.notCommentOrder, CouponFragment.couponFragment,
                CouponFragment2.couponFragment, CouponFragment3.couponFragment};
        int[] tabs = {R.id.orderAll, R.id.orderNotPay, R.id.orderNotRec, R.id.orderNotComm, R.id.couponCanUse, R.id.couponUsed, R.id.couponExpired};
        for (int i = 0; i < tabs.length; i++) {
            // Indexes 0 to 3 are the order tabs and 4 to 6 the coupon tabs.
            click(i < 4 ? orders : coupons, tabs[i]);
            settle();
            // Order lists are found inside their fragment view, coupon lists are the fragment
            // view.
            XListView list = (XListView) (i < 4 ? orderList(lists[i]) : couponList(lists[i]));
            pull(list);
            assertFailureShown(null);
            // The list's private refreshing flag must be cleared once the failure is reported.
            assertFalse((Boolean) ReflectionHelpers.getField(list, "refreshing"));
        }
    }

    @Test
    public void failedReviewRequestsAreToldAndStopTheList() throws Exception {
        CommentList comments = launch(CommentList.class, new Intent().putExtra("productId", "1"));
        waitUntil(() -> texts(comments.getWindow().getDecorView()).contains("个头有点小"));
        settle();
        offline();

        // A failed next-page load must leave the page counter at 1.
        comments.onLoadMore();
        assertFailureShown(comments.progressDialog);
        assertEquals(1, (int) ReflectionHelpers.getField(comments, "PAGE"));
        ListView list = (ListView) comments.findViewById(R.id.commListview);
        pull(list);
        assertFailureShown(comments.progressDialog);
        // The failed pull must also clear the list's refreshing flag.
        assertFalse((Boolean) ReflectionHelpers.getField(list, "refreshing"));
    }

    @Test
    public void failedShopRequestsAreToldAndStopTheirProgress() throws Exception {
        address("1");
        ShopListActivity list = launch(ShopListActivity.class, new Intent().putExtra("sortId", "1").putExtra("flag", 1));
        GridView grid = (GridView) list.findViewById(R.id.shopGridView);
        waitUntil(() -> grid.getAdapter().getCount() == 16);
        // The footer is taken at index 15 before going offline, so its status can be checked after
        // the failed page load.
        FooterView footer = (FooterView) grid.getAdapter().getView(15, null, grid);
        grid.setSelection(15);
        CreateOrder create = launch(CreateOrder.class, orderIntent(1, item("1", "101", 9.9, 1)));
        waitUntil(() -> "¥9.9".equals(text(create, R.id.createOrderTotalCost)));
        click(create, R.id.createOrderSubmit);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.remindOk) != null);
        // The pay dialog is opened online and held, so its confirm is clicked offline.
        Dialog pay = ShadowDialog.getLatestDialog();
        offline();

        list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFailureShown(list.progressDialog);
        // After a failed page load the footer returns to its normal status.
        assertEquals(FooterView.STATUS_NORMAL, footer.getStatus());
        pay.findViewById(R.id.remindOk).performClick();
        assertFailureShown(create.progressDialog);
        // Both the pay confirm and a new submit must report the failure.
        click(create, R.id.createOrderSubmit);
        assertFailureShown(create.progressDialog);
        // A screen opened offline must report its own first failed request.
        CreateOrder again = launch(CreateOrder.class, orderIntent(1, item("1", "101", 9.9, 1)));
        assertFailureShown(again.progressDialog);
        SecKillActivity seckill = launch(SecKillActivity.class, new Intent());
        assertFailureShown(seckill.progressDialog);
    }

    @Test
    public void shopScreensTellAFailedRequestAndCloseTheirProgress() throws Exception {
        // The product, search and review screens are set up online; each action below is then done
        // offline.
        ProductDetails detail = launch(ProductDetails.class, productIntent("1"));
        waitUntil(() -> "¥ 9.9".equals(text(detail, R.id.productPrice)));
        settle();
        SearShopActivity search = launch(SearShopActivity.class, new Intent());
        type(search, R.id.searchEdit, "苹果");
        CommentAcitivity review = launch(CommentAcitivity.class, productIntent("1"));
        ((RatingBar) review.findViewById(R.id.commentRating)).setRating(3);

        offline();
        click(detail, R.id.detailsCollect);
        assertFailureShown(detail.progressDialog);
        click(detail, R.id.addCar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the default spec offline must fail.
        dialog.findViewById(R.id.prDetailsOk).performClick();
        assertFailureShown(detail.progressDialog);
        click(detail, R.id.addCar);
        // Picking another spec offline fails.
        textView(dialog.getWindow().getDecorView(), "礼盒").performClick();
        assertFailureShown(detail.progressDialog);
        assertFalse(dialog.findViewById(R.id.prDetailsOk).isClickable()); // the old spec's price is not taken
        ProductDetails again = launch(ProductDetails.class, productIntent("1"));
        assertFailureShown(again.progressDialog);
        click(search, R.id.searchBtn);
        assertFailureShown(search.progressDialog);
        click(review, R.id.commentSubmit);
        assertFailureShown(review.progressDialog);
    }
}
