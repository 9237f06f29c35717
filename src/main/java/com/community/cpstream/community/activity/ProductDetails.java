/*
 * Shows a product's detail screen: an image pager, name and prices, a promotion label, a countdown
 * for a running limited-time discount, the first few comments, and a bottom-sheet dialog for
 * picking quantity and specification. initData builds the views and the dialog, and getDetails
 * then fills them from the server and replaces the intent's productInfo with the parsed copy.
 * Checking a specification radio button stores its value in params by row and calls queryPrice,
 * which writes the matching priceId and price back into productInfo. PAY_TYPE, set by the
 * add-to-cart or buy-now button before the dialog opens, decides whether confirming calls addCart
 * or opens CreateOrder with that productInfo.
 */
package com.community.cpstream.community.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.adapter.CommentAdapter;
import com.community.cpstream.community.adapter.MyPagerAdapter;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.AdInfo;
import com.community.cpstream.community.bean.BusinessActiviInfo;
import com.community.cpstream.community.bean.CommentInfo;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.bean.ResultBean;
import com.community.cpstream.community.bean.TypeInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.AdUtils;
import com.community.cpstream.community.view.DrawerDialog;
import com.community.cpstream.community.view.NoScrollListView;
import com.community.cpstream.community.view.NumberSelectorView;
import com.community.cpstream.community.view.RadioGroup;
import com.community.cpstream.community.view.TimeDownView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCheckedChangeListener so that the activity itself can be registered on each
 * specification radio button that getDetails creates.
 */
public class ProductDetails extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.productetailsPager)
    private ViewPager viewPager;
    @ViewInject(R.id.productName)
    private TextView productName;
    @ViewInject(R.id.productPrice)
    private TextView price;
    @ViewInject(R.id.productAdCurNum)
    private TextView curNum;
    @ViewInject(R.id.productAdToaNum)
    private TextView toaNum;
    @ViewInject(R.id.productOldPrice)
    private TextView oldPrice;
    @ViewInject(R.id.productActivity)
    private TextView acitivites;
    @ViewInject(R.id.productIntroduction)
    private TextView introduction;
    @ViewInject(R.id.pdRelative)
    private RelativeLayout pdRelative;
    @ViewInject(R.id.detailsBack)
    private ImageButton detailsBack;
    @ViewInject(R.id.detailsCollect)
    private ImageView detailsCollect;
    @ViewInject(R.id.detailsCart)
    private ImageButton detailCart;
    @ViewInject(R.id.detailsScroll)
    private ScrollView scrollView;
    @ViewInject(R.id.pcList)
    private NoScrollListView commentListview;
    @ViewInject(R.id.productNameLinear)
    private LinearLayout productNameLinear;
    @ViewInject(R.id.pcMore)
    private TextView pcMore;
    @ViewInject(R.id.pdTimeDown)
    private TimeDownView timeDownView;
    @ViewInject(R.id.pdTimeDownLinear)
    private LinearLayout pdTimeDownLinear;
    @ViewInject(R.id.addCar)
    private Button addCar;
    @ViewInject(R.id.pdLinear)
    private LinearLayout pdLinear;
    @ViewInject(R.id.buyNow)
    private Button buyNow;

    /**
     * Built once in initData from dialog_product_details; prDetailsOk, prDetailStock, the dialog
     * name, price and icon views, num and typeLinear all come from that inflated layout, not from
     * the activity layout.
     */
    private Dialog dialog = null;
    /**
     * Holds the intent extra until the first successful getDetails, which swaps in the server
     * copy; until then only its productId is read, so the extra must carry one.
     */
    private ProductInfo productInfo = null;
    private MyPagerAdapter adapter = null;
    /**
     * Starts empty and only seeds the pager adapter; the real image list arrives through
     * adapter.updateData in getDetails.
     */
    private List<AdInfo> adList = new ArrayList<AdInfo>();
    private AdUtils adUtils = null;
    private int position = 0;

    /*弹框控件*/
    private Button prDetailsOk;
    private TextView prDetailStock;
    private ImageView prDetailsIcon;
    private TextView dialogName;
    private TextView dialogPrice;
    private NumberSelectorView num;
    /**
     * 0 makes the dialog's confirm button call addCart; any other value, set to 1 by buy now,
     * builds a one-item list and opens CreateOrder.
     */
    private int PAY_TYPE = 0;

    private CommentAdapter commentAdapter = null;
    private List<CommentInfo> commentList = new ArrayList<CommentInfo>();

    /*商品规格选择参数*/
    private LinearLayout typeLinear;
    /**
     * Only counts as an active discount together with getStarted() == 1; both must hold for the
     * countdown and for locking the add-to-cart button.
     */
    private int discount = 0;//是否是限时折扣 2=是  其他 不是
    /**
     * One slot per specification row, indexed like typeLinear's children; queryPrice sends slots 0
     * to 2 as paramValue1 to paramValue3, and slots with no row keep their initial value.
     */
    private String[] params = new String[]{"", "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);
        hideTitleBar();
        // Puts the scroll view back at the top so the screen opens on the image pager.
        scrollView.smoothScrollTo(0, 0);
        setRightImg(R.mipmap.cart_gray);
        // Must run before the two requests: they read productInfo from the intent, and their
        // callbacks write into the dialog views created here.
        initData();
        // onResume calls getDetails too, so the first launch sends the detail request twice; each
        // response rebuilds the screen in full.
        getDetails();
        getCommentList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen fetches the details again, which rebuilds the specification
        // rows and resets each row to its first value.
        getDetails();
    }

    @Override
    public void initData() {
        // Makes the pager's container square, with both sides set to mWidth from BaseActivity.
        ViewGroup.LayoutParams layoutParams = pdRelative.getLayoutParams();
        layoutParams.height = mWidth;
        layoutParams.width = mWidth;
        pdRelative.setLayoutParams(layoutParams);
        productInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");

        // AdUtils gets the page indicator and the pager now, but it is only handed images and
        // started after getDetails succeeds.
        adUtils = new AdUtils(position);
        adUtils.setTextView(curNum);
        adUtils.setViewPager(viewPager);
        adapter = new MyPagerAdapter(this, adList, false);
        viewPager.setAdapter(adapter);

        // Inflated with no parent; the view is handed to DrawerDialog, which supplies the dialog.
        View inflate = getLayoutInflater().inflate(R.layout.dialog_product_details, null);

        prDetailsOk = (Button) inflate.findViewById(R.id.prDetailsOk);
        prDetailStock = (TextView) inflate.findViewById(R.id.prDetailStock);
        ImageView prDetailsFinish = (ImageView) inflate.findViewById(R.id.prDetailsFinish);
        dialogName = (TextView) inflate.findViewById(R.id.prDetailsName);
        dialogPrice = (TextView) inflate.findViewById(R.id.prDetailsPrice);
        typeLinear = (LinearLayout) inflate.findViewById(R.id.prDetailsLinear);
        prDetailsIcon = (ImageView) inflate.findViewById(R.id.prDetailsIcon);
        num = (NumberSelectorView) inflate.findViewById(R.id.prDetailsNum);

        // Confirm and close share ocl, so both first toggle the dialog before confirm does its own
        // work.
        prDetailsOk.setOnClickListener(ocl);
        prDetailsFinish.setOnClickListener(ocl);

        // The field is still null here on the first call and is replaced by what DrawerDialog
        // returns.
        dialog = DrawerDialog.getDialog(this, inflate, dialog);

        commentAdapter = new CommentAdapter(this, commentList);
        commentListview.setAdapter(commentAdapter);

        /*加入购物车*/
        addCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PAY_TYPE = 0;
                showDialog();
            }
        });
    }

    /**
     * The dialog is open when its buttons are clicked, so the leading toggle closes it; only
     * prDetailsOk then goes on to act, and the close button does nothing more.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog.show();
            }
            switch (v.getId()) {
                case R.id.prDetailsOk:
                    if (PAY_TYPE == 0){
                        addCart();
                    }else {
                        // Copies only what the order screen needs into a fresh ProductInfo;
                        // priceId and price hold the result of the last queryPrice or getDetails,
                        // and the quantity is read from num at click time.
                        ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
                        ProductInfo p = new ProductInfo();
                        p.setIcon(productInfo.getIcon());
                        p.setNum(num.getInputNumber());
                        p.setName(productInfo.getName());
                        p.setPrice(productInfo.getPrice());
                        p.setProductId(productInfo.getProductId());
                        p.setBusinessId(productInfo.getBusinessId());
                        p.setPriceId(productInfo.getPriceId());
                        p.setGoodsParam(productInfo.getGoodsParam());
                        productList.add(p);

                        Bundle bundle = new Bundle();
                        // CreateOrder receives type 1 along with the one-item list under the
                        // "productList" key.
                        bundle.putInt("type",1);
                        bundle.putSerializable("productList", productList);
                        startActivity(ProductDetails.this, CreateOrder.class, bundle);
                    }
                    break;
            }

        }
    };


    @OnClick({R.id.detailsBack, R.id.detailsCollect, R.id.detailsCart, R.id.productIntroduction_ll,
            R.id.pcMore, R.id.addCar, R.id.buyNow})
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.detailsBack:
                finish();
                break;
            case R.id.detailsCollect:
                // Sends the opposite of the current state: 1 here sends 0 and any other value
                // sends 1; the local isCollect changes only once the server reports success.
                if (productInfo.getIsCollect() == 1) {
                    collect(0);
                } else {
                    collect(1);
                }
                break;
            case R.id.detailsCart:
                startActivity(this, ShopCartActivity.class, null);
                break;
            case R.id.productIntroduction_ll:
                bundle.putString("title", "商品介绍");
                // The introduction screen is given getIntroduction, while the on-screen
                // introduction text is filled from getMemo in getDetails.
                bundle.putString("content", productInfo.getIntroduction());
                startActivity(this, IntroductionActivity.class, bundle);
                break;
            case R.id.pcMore:
                // CommentList receives only the productId and loads the full list there.
                bundle.putString("productId", productInfo.getProductId());
                startActivity(this, CommentList.class, bundle);
                break;
            case R.id.addCar:
                PAY_TYPE = 0;
                showDialog();
                break;
            case R.id.buyNow:
                PAY_TYPE = 1;
                showDialog();
                break;

        }
    }

    /**
     * Toggles rather than only opening, so pressing the same button while the dialog is showing
     * closes it.
     */
    private void showDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    /**
     * 获取商品详情
     */
    private void getDetails() {
        // Needs a logged-in user from CommunityApplication and a productId on the current
        // productInfo.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        requestParams.addQueryStringParameter("productId", productInfo.getProductId());
        // The progress indicator is dismissed in both callbacks, and after both the success and
        // the error branch in onSuccess.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.shop.example:8080/community/app/ProductDetail", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商品详情", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    scrollView.setVisibility(View.VISIBLE);
                    detailsCollect.setVisibility(View.VISIBLE);
                    // Replaces productInfo with the object under "data", dropping any priceId or
                    // price that an earlier queryPrice had written.
                    productInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(), ProductInfo.class);

                    discount = productInfo.getIsDiscount();
                    prDetailStock.setText("库存：" + productInfo.getNumber());
                    // Sets the starting stock text and the confirm button state; queryPrice later
                    // overwrites both for the chosen specification.
                    if (productInfo.getNumber() > 0) {//有库存
                        prDetailsOk.setText("确定");
                        setButtonEnabled(prDetailsOk, true);
                    } else {//无货
                        prDetailsOk.setText("无货");
                        setButtonEnabled(prDetailsOk, false);
                    }

                    // With an active discount, num is switched into discount mode and add-to-cart
                    // is made unclickable and greyed, while buy now stays available.
                    if (discount == 2 && productInfo.getStarted() == 1) {//是限时折扣
                        num.setDiscount(true);
                        addCar.setFocusable(false);
                        addCar.setClickable(false);
                        addCar.setBackgroundResource(R.color.not_click_btn);
                        addCar.setTextColor(getResources().getColor(R.color.white));

                        pdTimeDownLinear.setVisibility(View.VISIBLE);
                        // Read as milliseconds left: 3723000 gives h = 1, m = 123000 / 60000 = 2,
                        // s = 3000 / 1000 = 3; hours are not capped, so 90000000 gives h = 25.
                        long l = productInfo.getTimeStamp();
                        int h = (int) (l / 60 / 60 / 1000);
                        int m = (int) (l % (60 * 60 * 1000) / 60 / 1000);
                        int s = (int) ((l % (60 * 60 * 1000)) % (60 * 1000) / 1000);
                        // The leading 0 is passed to TimeDownView unchanged.
                        int[] times = new int[]{0, h, m, s};
                        timeDownView.setTimes(times);
                        // The guard stops repeated responses, such as after onResume, from calling
                        // run() again while isRun() reports true.
                        if (!timeDownView.isRun()) {
                            timeDownView.run();
                        }
                    }

                    // Shows the total as "/n" beside curNum, whose current-page number AdUtils
                    // keeps.
                    toaNum.setText("/" + productInfo.getImgs().size());
                    productName.setText(productInfo.getName());
                    price.setText("¥ " + productInfo.getPrice());
                    oldPrice.setText(productInfo.getOldPrice() + "");
                    // Paint.setFlags replaces the paint's whole flag set with the strike-through
                    // flag.
                    oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    // getActiDescription() must not be null; the first entry of a non-empty
                    // full-cut list is shown, unless the discount is active, in which case "无" is
                    // shown instead.
                    List<BusinessActiviInfo> infos = productInfo.getActiDescription().getFullcutList();
                    if (infos != null && infos.size() > 0) {
                        if (discount == 2 && productInfo.getStarted() == 1) {//是限时折扣
                            acitivites.setBackgroundResource(R.color.white);
                            acitivites.setText("无");
                        } else {
                            acitivites.setBackgroundResource(R.color.login_red);
                            acitivites.setTextColor(getResources().getColor(R.color.white));
                            acitivites.setText(productInfo.getActiDescription().getFullcutList().get(0).getName());
                        }
                    } else {
                        acitivites.setBackgroundResource(R.color.white);
                        acitivites.setText("无");
                    }
                    introduction.setText(productInfo.getMemo());
                    // The pager adapter and AdUtils both receive the same image list, and startABS
                    // runs again on every successful response.
                    adapter.updateData(productInfo.getImgs());
                    adUtils.setAdList(productInfo.getImgs());
                    adUtils.startABS();

                    dialogName.setText(productInfo.getName());
                    dialogPrice.setText("¥\t" + productInfo.getPrice());

                    if (productInfo.getIsCollect() == 1) {
                        detailsCollect.setImageResource(R.mipmap.icon_collect_red);
                    } else {
                        detailsCollect.setImageResource(R.mipmap.icon_collect_gray);
                    }
                    CommunityApplication.getInstance().getBitmapUtils().display(prDetailsIcon, productInfo.getIcon());

                    // getType() must not be null; an empty list leaves typeLinear as it was, so
                    // rows from an earlier response stay on screen.
                    List<TypeInfo> typeList = productInfo.getType();
                    if (typeList.size() > 0) {
                        typeLinear.setVisibility(View.VISIBLE);
                        typeLinear.removeAllViews();
                        for (int i = 0; i < typeList.size(); i++) {
                            TypeInfo t = typeList.get(i);
                            TextView textView = new TextView(ProductDetails.this);
                            textView.setText(t.getParamName() + ":");
                            textView.setTextSize(18);
                            textView.setTextColor(getResources().getColor(R.color.text_color));

                            // Each row is a label plus a RadioGroup holding two horizontal lines;
                            // onCheckedChanged relies on exactly this nesting when it walks the
                            // views.
                            RadioGroup rg = new RadioGroup(ProductDetails.this);
                            rg.setOrientation(RadioGroup.VERTICAL);
                            LinearLayout ll_prime = new LinearLayout(ProductDetails.this);
                            ll_prime.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout ll_splice = new LinearLayout(ProductDetails.this);
                            ll_splice.setOrientation(LinearLayout.HORIZONTAL);
                            ll_splice.setPadding(0, 15, 0, 0);

                            // Values come from one comma-separated string, so
                            // "Red,Blue,Green,Black" yields four buttons.
                            String[] name = t.getParamValues().split(",");
                            for (int j = 0; j < name.length; j++) {
                                RadioButton rb = new RadioButton(ProductDetails.this);
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1);  //定义按钮布局参数
                                layoutParams.setMargins(10, 0, 10, 0);
                                rb.setLayoutParams(layoutParams);
                                // Ids restart at 0 in each row, so ids are unique only within a
                                // row.
                                rb.setId(j);
                                rb.setText(name[j]);
                                rb.setGravity(Gravity.CENTER);
                                rb.setBackgroundResource(R.drawable.selector_sort);
                                rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));// 去掉按钮圆点
                                // The listener is attached before setChecked(true), so checking
                                // the first value fires onCheckedChanged and a price query for
                                // each row, before params[i] is written on the next line.
                                rb.setOnCheckedChangeListener(ProductDetails.this);
                                if (j == 0) {
                                    rb.setChecked(true);
                                    params[i] = rb.getText().toString();
                                }
                                // The first three buttons fill the top line and the rest go below:
                                // for "Red,Blue,Green,Black", Black sits alone on the second line.
                                if (ll_prime.getChildCount() < 3) {
                                    ll_prime.addView(rb);
                                } else {
                                    ll_splice.addView(rb);
                                }
                            }

                            rg.addView(ll_prime);
                            rg.addView(ll_splice);

                            LinearLayout linararRG = new LinearLayout(ProductDetails.this);
                            linararRG.addView(textView);
                            linararRG.addView(rg);
                            // Gives each row 10 px of space above and below.
                            linararRG.setLayoutParams(setMargins());
                            typeLinear.addView(linararRG);

                        }
                    }

                } else {
                    // On an error result the server message is shown as a toast, and the scroll
                    // view and collect icon keep the visibility they already had.
                    httpToast(responseInfo.result);
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }

        });
    }

    /**
     * Toggles focusable and clickable instead of setEnabled; only the background colour tells the
     * two states apart, since the text stays white in both.
     */
    private void setButtonEnabled(Button view, boolean enabled) {
        view.setFocusable(enabled);
        view.setClickable(enabled);
        if (enabled) {
            view.setBackgroundResource(R.color.login_red);
            view.setTextColor(getResources().getColor(R.color.white));
        } else {
            view.setBackgroundResource(R.color.not_click_btn);
            view.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 商品收藏
     */
    public void collect(final int type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productInfo.getProductId());
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("type", type + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.shop.example:8080/community/app/CollectProduct", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商品收藏", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    if (type == 1) {
                        detailsCollect.setImageResource(R.mipmap.icon_collect_red);
                        productInfo.setIsCollect(1);
                    } else {
                        detailsCollect.setImageResource(R.mipmap.icon_collect_gray);
                        productInfo.setIsCollect(0);
                    }
                }
                // The server message is shown as a toast for both success and error results.
                httpToast(responseInfo.result);
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }

        });
    }

    /**
     * Uses the current priceId, from getDetails or the last queryPrice, and the quantity in num;
     * the result is only shown as a toast and nothing local changes.
     */
    private void addCart(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productInfo.getProductId());
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("priceId", productInfo.getPriceId());
        params.addQueryStringParameter("goodsNumber", num.getInputNumber()+"");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.shop.example:8080/community/app/AddToCart", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("加入购物车", responseInfo.result);
                dismissTheProgress();
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }

        });
    }

    /**
     * 商品评论列表
     */
    private void getCommentList() {
        // Fetches page 1 with type 0 only; the full list is left to CommentList.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productId", productInfo.getProductId());
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("type", "0");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.shop.example:8080/community/app/productCommentList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("商品评论列表", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    List<CommentInfo> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONObject("data").getJSONArray("judgeList").toString(), CommentInfo.class);

                    // "More" becomes visible only when at least one comment exists and is never
                    // hidden again here.
                    if (list.size() > 0) {
                        pcMore.setVisibility(View.VISIBLE);
                    }
                    // Caps the preview at three: a list of five shows items 0 to 2, and the field
                    // is replaced by a new list rather than cleared.
                    if (list.size() > 3) {
                        commentList = new ArrayList<CommentInfo>();
                        for (int i = 0; i < 3; i++) {
                            commentList.add(list.get(i));
                        }
                        commentAdapter.updateData(commentList);
                    } else {
                        commentAdapter.updateData(list);
                    }
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

        });
    }

    /**
     * 价格查询
     */
    private void queryPrice(String[] p) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goodsId", productInfo.getProductId());
        params.addQueryStringParameter("paramValue1", p[0]);
        params.addQueryStringParameter("paramValue2", p[1]);
        params.addQueryStringParameter("paramValue3", p[2]);
        logMsg("价格查询", params.getQueryStringParams());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.shop.example:8080/community/app/queryGoodsPrice", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("商品价格查询", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // getData() is parsed as a JSON array of ProductInfo, and only the first entry
                    // is used.
                    ResultBean resultBean = JSON.parseObject(responseInfo.result, ResultBean.class);
                    if (resultBean != null) {
                        List<ProductInfo> productInfoList = JSON.parseArray(resultBean.getData(), ProductInfo.class);
                        if (productInfoList.size() > 0) {
                            ProductInfo queryInfo = productInfoList.get(0);
                            // Writing priceId and price into productInfo is what makes addCart and
                            // buy now use the chosen specification.
                            productInfo.setPriceId(queryInfo.getPriceId());
                            productInfo.setPrice(queryInfo.getPrice());
                            // Shows the bare number here, whereas getDetails prefixes the dialog
                            // price with "¥\t".
                            dialogPrice.setText("" + queryInfo.getPrice());
                            prDetailStock.setText("库存：" + queryInfo.getNumber());

                            // Same stock rule as in getDetails, now applied to the stock of the
                            // queried specification.
                            if (queryInfo.getNumber() > 0) {
                                prDetailsOk.setText("确定");
                                setButtonEnabled(prDetailsOk, true);
                            } else {
                                prDetailsOk.setText("无货");
                                setButtonEnabled(prDetailsOk, false);
                            }
                        }
                    }
                } else {
                    httpToast(responseInfo.result);
                }
                dismissTheProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
                // After a network failure, confirm stays disabled until a later query or a details
                // reload enables it again.
                setButtonEnabled(prDetailsOk, false);
            }

        });
    }

    /**
     * 设置layout外边距
     */
    private LinearLayout.LayoutParams setMargins() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);
        return layoutParams;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Counts specification rows; each child is the row layout built in getDetails, with its
        // RadioGroup at index 1.
        int count = typeLinear.getChildCount();
        // Unchecked events are ignored, so only the newly checked button triggers a query.
        if (isChecked) {
            for (int i = 0; i < count; i++) {
                LinearLayout l = (LinearLayout) typeLinear.getChildAt(i);
                RadioGroup rd = (RadioGroup) l.getChildAt(1);
                for (int j = 0; j < rd.getChildCount(); j++) {
                    LinearLayout l2 = (LinearLayout) rd.getChildAt(j);
                    for (int k = 0; k < l2.getChildCount(); k++) {
                        RadioButton b = (RadioButton) l2.getChildAt(k);
                        // Matching is by label across every row, so a label that appears in two
                        // rows is written into both rows' slots.
                        if (b.getText().equals(buttonView.getText().toString())) {
                            params[i] = b.getText().toString();
                        }
                    }
                }
            }
            logMsg("params", params[0] + "--" + params[1] + "--" + params[2]);

            /*查询价格*/
            queryPrice(params);
        }

    }
}
