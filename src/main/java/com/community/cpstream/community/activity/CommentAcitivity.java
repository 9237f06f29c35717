/*
 * Lets a user rate and review one purchased product. onCreate fills the header from the
 * ProductInfo in the launching intent. The submit button sends the rating and text, along with the
 * order, product and line identifiers, to the review endpoint. A successful response closes the
 * screen.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.ProductInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommentAcitivity extends BaseActivity
{
    
    @ViewInject(R.id.commentContent)
    private EditText commentContent;
    
    @ViewInject(R.id.commentRating)
    private RatingBar commentRating;
    
    @ViewInject(R.id.commentSubmit)
    private Button commentSubmit;
    
    @ViewInject(R.id.commentIcon)
    private ImageView commentIcon;
    
    @ViewInject(R.id.commentName)
    private TextView commentName;
    
    @ViewInject(R.id.commentPrice)
    private TextView commentPrice;
    
    @ViewInject(R.id.commentAttr)
    private TextView commentAttr;
    
    /**
     * Read once from the intent extra productInfo; it supplies both the displayed details and the
     * identifiers sent with the review.
     */
    private ProductInfo productInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        setTitleText("评价");
        
        productInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");
        
        CommunityApplication.getInstance().getBitmapUtils().display(commentIcon, productInfo.getIcon());
        commentName.setText(productInfo.getName());
        // The price is shown after a yuan sign and a tab character.
        commentPrice.setText("¥\t" + productInfo.getPrice());
        commentAttr.setText(productInfo.getGoodsParam());
    }
    
    /**
     * 评价
     */
    public void post()
    {
        String content = commentContent.getText().toString();
        
        // A rating is required, but the text is not: an empty content field is sent as an empty
        // string.
        if (commentRating.getRating() <= 0.0f)
        {
            toastMsg("请选择评分");
        }
        else
        {
            RequestParams params = new RequestParams();
            // Every field, including the free-text content, is sent as a query string parameter;
            // orderId, goodsId and recId all come from productInfo.
            params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
            params.addQueryStringParameter("orderId", productInfo.getOrderId());
            params.addQueryStringParameter("goodsId", productInfo.getProductId());
            params.addQueryStringParameter("recId", productInfo.getRecId());
            params.addQueryStringParameter("content", content);
            // The rating is a float, so a three-star choice is sent as 3.0.
            params.addQueryStringParameter("star", commentRating.getRating() + "");
            
            // The assembled query parameters are logged before the request is sent.
            logMsg("评价商品", params.getQueryStringParams());
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/toAddJudge", params,
                    new RequestCallBack<String>()
            {
                
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    logMsg("评价商品", responseInfo.result);
                    // finish runs before the toast and the progress dismissal. Both still run,
                    // because finish does not end this method.
                    if (isSuccess(responseInfo.result))
                        finish();
                    httpToast(responseInfo.result);
                    dismissTheProgress();
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }
    }
    
    /**
     * Only the submit button is bound, so every click goes straight to post.
     */
    @OnClick(R.id.commentSubmit)
    public void onClick(View view)
    {
        post();
    }
}
