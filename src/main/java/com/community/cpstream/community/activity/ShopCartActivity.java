/*
 * Shows the signed-in user's shopping cart as one row per store (TrolleyInfo), each row holding a
 * nested list of its products, and computes the payable total live. ShopCartPresenterImpl loads
 * the cart on every onResume and on pull-to-refresh, and hands the result back through getList.
 * That list is kept in mlist and shared by both adapters, the select-all box and the price
 * calculation. Every change (select-all, a product's dot, a quantity step) edits the ProductInfo
 * objects in mlist in place, then calls dataRefresh, which recomputes the totals and redraws the
 * rows. The pay button passes the checked products on to CreateOrder.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.TrolleyInfo;
import com.community.cpstream.community.callback.AppCallBack;
import com.community.cpstream.community.mvp.presenter.ShopCartPresenter;
import com.community.cpstream.community.mvp.presenter.ShopCartPresenterImpl;
import com.community.cpstream.community.mvp.view.ShopCartView;
import com.community.cpstream.community.util.CommonUtil;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.NumberSelectorView;
import com.community.cpstream.community.view.RefreshLayout;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ShopCartActivity extends BaseActivity implements ShopCartView ,AppCallBack.ShopCartRefreshListener, CompoundButton.OnCheckedChangeListener{
    @ViewInject(R.id.shopCartList)
    private ListView listView;
    @ViewInject(R.id.goPay)
    private Button goPay;
    @ViewInject(R.id.shopCartCheck)
    private CheckBox checkBox;
    @ViewInject(R.id.cartTotal)
    private TextView total;
    @ViewInject(R.id.cartCutPrice)
    private TextView cutprice;

    @ViewInject(R.id.cartRefreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * Single source of truth for the cart: each store row and each product's check state and
     * quantity live here, and every adapter and the total are read from it. getList replaces the
     * whole reference.
     */
    private List<TrolleyInfo> mlist = new ArrayList<>();
    private TrolleyAdapter adapter = null;
    private ShopCartPresenter shopCartPresenter = null;

    /**
     * Kept in a field so the dialog's own confirm button can dismiss it after it is shown.
     */
    private Dialog deleDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        setTitleText("购物车");
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, for example after coming back from order
        // creation, so the cart reflects server state. It relies on initData having built the
        // presenter in onCreate and on a non-null user info.
        shopCartPresenter.getCartList(CommunityApplication.getInstance().getUserInfo().getUserId());
    }

    @Override
    public void initData() {
        shopCartPresenter = new ShopCartPresenterImpl(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                shopCartPresenter.getCartList(CommunityApplication.getInstance().getUserInfo().getUserId());
            }
        });
        adapter = new TrolleyAdapter();
        listView.setAdapter(adapter);
        // Registers this activity with the AppCallBack singleton so that other screens can reach
        // it as the ShopCartRefreshListener.
        AppCallBack.getInstance().setShopCartRefreshListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.goPay)
    public void onClick(View view) {
        // Gathers the checked products in store order and then product order; the same ProductInfo
        // objects held in mlist are what get serialized into the bundle.
        ArrayList<ProductInfo> productList = new ArrayList<>();
        int choiceNum = 0;
        for (int i = 0; i < mlist.size(); i++) {
            List<ProductInfo> list = mlist.get(i).getGoodsList();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).isChecked()){
                    productList.add(list.get(j));
                    choiceNum ++;
                }
            }
        }
        // With nothing checked the tap does nothing; no message is shown.
        if (choiceNum > 0){
            Bundle bundle = new Bundle();
            // type 1 is passed to CreateOrder together with the list under "productList".
            bundle.putInt("type", 1);
            bundle.putSerializable("productList", productList);
            startActivity(this, CreateOrder.class, bundle);
        }
    }

    @Override
    public void showProgress() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void dismissProgress() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMsg(String msg) {
        toastMsg(msg);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void getList(List<TrolleyInfo> list) {
        // Swaps in the server's list. The previous check states are discarded, and the inner
        // adapters keep pointing at the old goods lists until dataRefresh notifies the outer
        // adapter.
        mlist = list;
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else{
            listView.setVisibility(View.GONE);
        }
        // Every freshly loaded product starts checked, so the first total covers the whole cart.
        // The select-all box is not changed here.
        for (int i = 0; i < mlist.size(); i++) {
            List<ProductInfo> productList = mlist.get(i).getGoodsList();
            for (int j = 0; j < productList.size(); j++) {
                productList.get(j).setIsChecked(true);
            }
        }
        dataRefresh(null);
    }

    @Override
    public void deleProduct() {

    }

    @Override
    public void dataRefresh(List<ProductInfo> list) {

        // For each store, the checked products' num × price are summed, the store discount is
        // applied once, and the result is added to the grand total. Example: a store with full 50
        // and discount 5, holding 2 × 20 checked and 1 × 15 checked, gives 55, which becomes 50,
        // and 5 is added to cutPrice.
        double price = 0;
        double cutPrice = 0;
        for (int i = 0; i < mlist.size(); i++) {
            TrolleyInfo trolleyInfo = mlist.get(i);
            List<ProductInfo> goodsList = trolleyInfo.getGoodsList();
            double totalPrice = 0;
            for (int j = 0; j < goodsList.size(); j++) {
                if (goodsList.get(j).isChecked()) {
                    totalPrice += goodsList.get(j).getNum() * goodsList.get(j).getPrice();
                }
            }
            // The comparison is strict, so a subtotal exactly equal to full (50 in the example)
            // gets no discount. Unchecked products never count toward the threshold.
            if (trolleyInfo.getFull() < totalPrice) {
                totalPrice -= trolleyInfo.getDiscount();
                cutPrice += trolleyInfo.getDiscount();
            }
            price += totalPrice;
        }
        // Only the grand total is rounded by CommonUtil.bigDecimalRoundHalfUp before display;
        // cutPrice is shown as accumulated.
        price = CommonUtil.bigDecimalRoundHalfUp(price);
        total.setText("¥ " + price);
        if (cutPrice > 0){
            cutprice.setVisibility(View.VISIBLE);
            cutprice.setText("已减：¥" + cutPrice);
        } else {
            cutprice.setVisibility(View.GONE);
        }
        // Redraws the store rows; each redraw builds new inner adapters, so product dots and
        // quantities follow mlist too.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forces every product to the box's state. This also fires on programmatic setChecked
        // calls unless the listener is detached first, which is why the product dot handler
        // detaches it.
        for (int i = 0; i < mlist.size(); i++) {
            List<ProductInfo> list = mlist.get(i).getGoodsList();
            for (int j = 0; j < list.size(); j++) {
                list.get(j).setIsChecked(isChecked);
            }
        }
        dataRefresh(null);
    }

    class TrolleyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mlist != null ? mlist.size() : 0;
        }

        @Override
        public TrolleyInfo getItem(int position) {
            return mlist != null ? mlist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the views are looked up once per inflated row and stored in the
            // tag for reuse.
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_trolley, null);
                Info info = new Info();
                info.name = (TextView) convertView.findViewById(R.id.trolleyStoreName);
                info.activity = (TextView) convertView.findViewById(R.id.trolleyStoreActivity);
                info.listView = (NoScrollListView) convertView.findViewById(R.id.trolleyProductList);
                convertView.setTag(info);
            }
            Info info = (Info) convertView.getTag();
            final TrolleyInfo trolleyInfo = mlist.get(position);
            info.name.setText(trolleyInfo.getBusinessName());
            info.activity.setText(trolleyInfo.getPromotion());

            // A new product adapter is bound each time the row is bound, wrapping the store's
            // goods list from mlist directly, so edits made through it reach the same objects
            // dataRefresh reads.
            TrolleyProductAdapter trolleyProductAdapter = new TrolleyProductAdapter(trolleyInfo.getGoodsList());
            info.listView.setAdapter(trolleyProductAdapter);

            info.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // position here is the product index inside the inner list, not the store row,
                    // so the item comes from the inner adapter.
                    final ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);
                    deleDialog = RemindDialog.showRemindDialog(ShopCartActivity.this, "移除该商品？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleDialog != null){
                                deleDialog.dismiss();
                            }
                            //删除商品
                            shopCartPresenter.deleProduct(productInfo.getCartId());
                        }
                    });
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            return convertView;
        }

        class Info{
            TextView name;
            TextView activity;
            NoScrollListView listView;
        }
    }

    public class TrolleyProductAdapter extends BaseAdapter{

        List<ProductInfo> mList;

        public TrolleyProductAdapter(List<ProductInfo> list){
            mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public ProductInfo getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_trolley_product, null);
                Info info = new Info();
                info.checkBox = (ImageView) convertView.findViewById(R.id.cartCheck);
                info.icon = (ImageView) convertView.findViewById(R.id.cartIcon);
                info.name = (TextView) convertView.findViewById(R.id.cartName);
                info.price = (TextView) convertView.findViewById(R.id.cartPrice);
                info.number = (NumberSelectorView) convertView.findViewById(R.id.cartNumber);
                info.param = (TextView) convertView.findViewById(R.id.cartGoodsParam);
                convertView.setTag(info);
            }
            Info info = (Info) convertView.getTag();
            // The product object is shared with mlist, so reading it here always shows the latest
            // check state and quantity.
            final ProductInfo productInfo = mList.get(position);
            info.name.setText(productInfo.getName());
            info.price.setText(productInfo.getPrice() + "");
            info.number.setNumber(productInfo.getNum());
            info.param.setText(productInfo.getGoodsParam());
            info.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the inverse of the tapped product's current state.
                    boolean isChecked = false;
                    if (mList.get(position).isChecked()) {
                        isChecked = false;
                    } else{
                        isChecked = true;
                    }
                    String priceId = mList.get(position).getPriceId();
                    // Applies the new state to every product in the whole cart with the same
                    // priceId, across all stores, not only the tapped row. Checking an item never
                    // re-checks the select-all box, even if all items end up checked.
                    for (int i = 0; i < mlist.size(); i++) {
                        List<ProductInfo> productList = mlist.get(i).getGoodsList();
                        for (int j = 0; j < productList.size(); j++) {
                            ProductInfo productInfo = productList.get(j);
                            if (productInfo.getPriceId().equals(priceId)){
                                productInfo.setIsChecked(isChecked);
                                if (!isChecked){
                                    // only update the "select all" box, without unchecking every product
                                    checkBox.setOnCheckedChangeListener(null);
                                    checkBox.setChecked(false);
                                    checkBox.setOnCheckedChangeListener(ShopCartActivity.this);
                                }
                            }
                        }
                    }
                    dataRefresh(null);
                }
            });
            info.number.setPlusMinusListener(new NumberSelectorView.PlusMinusListener() {
                @Override
                public void getNumber(int type, int number) {
                    // Writes the selector's new number into every product sharing this priceId,
                    // then recomputes totals. The cartId is handed to the selector with the
                    // listener.
                    String priceId = mList.get(position).getPriceId();
                    for (int i = 0; i < mlist.size(); i++) {
                        List<ProductInfo> productList = mlist.get(i).getGoodsList();
                        for (int j = 0; j < productList.size(); j++) {
                            ProductInfo productInfo = productList.get(j);
                            if (productInfo.getPriceId().equals(priceId)){
                                productInfo.setNum(number);
                            }
                        }
                    }
                    dataRefresh(null);
                }
            }, mList.get(position).getCartId());
            // The red dot marks a checked product and the white dot an unchecked one; the image is
            // re-set on every bind because views are recycled.
            if (productInfo.isChecked()){
                info.checkBox.setImageResource(R.mipmap.dot_red);
            } else {
                info.checkBox.setImageResource(R.mipmap.dot_white);
            }
            CommunityApplication.getInstance().getBitmapUtils().display(info.icon, productInfo.getIcon());
            return convertView;
        }
        class Info{
            ImageView checkBox;
            ImageView icon;
            TextView name;
            TextView price;
            NumberSelectorView number;
            TextView param;
        }
    }
}
