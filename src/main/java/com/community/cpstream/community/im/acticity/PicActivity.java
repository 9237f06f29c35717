/*
 * Shows the images passed in through the intent in a swipeable pager, one full-size ImageView per
 * page, with an "n/total" counter. initData reads the "imgList" and "position" extras, clamps the
 * start position, and installs the adapter before selecting the page. onPageSelected keeps the
 * counter current as the user swipes, and tapping any image finishes the activity.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.ImageInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看动态图片：左右滑动浏览，从点中的那张开始，点一下图片返回
 */
public class PicActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.picPager)
    private ViewPager viewPager;
    @ViewInject(R.id.picIndex)
    private TextView picIndex;

    private List<ImageInfo> imgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        setTitleText("查看图片");
        initData();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        // A missing extra keeps the empty list, so the pager then has no pages and the counter
        // stays as laid out.
        List<ImageInfo> list = (List<ImageInfo>) getIntent().getSerializableExtra("imgList");
        if (list != null) {
            imgList = list;
        }
        int position = getIntent().getIntExtra("position", 0);
        // An out-of-range start index falls back to the first image: position 5 with 3 images
        // becomes 0, and with an empty list any position becomes 0.
        if (position < 0 || position >= imgList.size()) {
            position = 0;
        }
        viewPager.setAdapter(new PicAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        // The counter is set here as well, rather than relying only on onPageSelected, so it is
        // filled in for the start page.
        showIndex(position);
    }

    private void showIndex(int position) {
        if (imgList.size() > 0) {
            // The counter is one-based: position 2 of 5 images shows "3/5".
            picIndex.setText((position + 1) + "/" + imgList.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 每页一张图片
     */
    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view is added to the container and also returned as the page key, which is why
            // isViewFromObject compares identity and destroyItem removes that same object.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image is loaded into the view through the application's shared bitmap utility,
            // from the URL of the image at this page's index.
            CommunityApplication.getInstance().getBitmapUtils().display(imageView, imgList.get(position).getUrl());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
