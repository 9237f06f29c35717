/*
 * Drives an automatic slideshow on a ViewPager. A Runnable on the main-thread Handler reposts
 * itself to advance one page every INTERVAL milliseconds, wrapping to the first page after the
 * last. The position field tracks the selected page, feeds the one-based counter in the TextView
 * and is where startABS begins. The expected order is setViewPager, setAdList, then startABS;
 * setTextView can come at any point. The started flag lets a drag or a reattachment to the window
 * restart the timer only once the slideshow has been started.
 */
package com.community.cpstream.community.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.community.cpstream.community.bean.AdInfo;

import java.util.List;

/**
 * 图片轮播：每隔几秒翻到下一页，并在 TextView 中显示当前是第几张
 */
public class AdUtils {

    /** 翻页间隔（毫秒） */
    private static final long INTERVAL = 3000;

    /**
     * The Handler is bound to the main looper, so turnPage touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int position;
    private ViewPager viewPager;
    private TextView textView;
    private List<AdInfo> adList;
    private boolean started;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // 不在窗口中时不再继续，回到窗口时由 onViewAttachedToWindow 重新开始
            if (viewPager == null || viewPager.getWindowToken() == null) {
                return;
            }
            int count = getCount();
            if (count > 1) {
                // With 3 ads and the last page (index 2) showing, (2 + 1) % 3 = 0, so the pager
                // wraps to the first page with animation.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts even with one ad or none, so a later setAdList with more ads starts the
            // turning without another startABS.
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * @param position 开始显示的页
     */
    public AdUtils(int position) {
        this.position = position;
    }

    /** 显示当前页序号（从1开始）的文本 */
    public void setTextView(TextView textView) {
        this.textView = textView;
        showPosition();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                position = selected;
                showPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 用户拖动时暂停自动翻页，松手后重新计时
                if (!started) {
                    return;
                }
                // Every state change cancels the pending turn and only IDLE posts a new one, so
                // the next turn comes a full interval after the page settles. Automatic turns also
                // pass through SETTLING and IDLE, so the post made inside turnPage is replaced by
                // this one.
                handler.removeCallbacks(turnPage);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.postDelayed(turnPage, INTERVAL);
                }
            }
        });
        // 页面离开窗口（界面销毁）后停止翻页，回到窗口后继续
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (started) {
                    // Removing first keeps at most one turn pending.
                    handler.removeCallbacks(turnPage);
                    handler.postDelayed(turnPage, INTERVAL);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(turnPage);
            }
        });
    }

    public void setAdList(List<AdInfo> adList) {
        this.adList = adList;
        // Position 5 with three ads becomes 0; with an empty list, any non-negative position
        // becomes 0.
        if (position >= getCount()) {
            position = 0;
        }
        showPosition();
    }

    /**
     * 从当前位置开始自动轮播；重复调用只会重新计时
     */
    public void startABS() {
        started = true;
        if (viewPager != null && getCount() > 0) {
            // Skipped when there are no ads or no pager. If no pager is set yet, turnPage later
            // returns without reposting and the slideshow stays stopped.
            viewPager.setCurrentItem(position, false);
        }
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, INTERVAL);
    }

    private int getCount() {
        return adList != null ? adList.size() : 0;
    }

    private void showPosition() {
        if (textView != null) {
            textView.setText(String.valueOf(position + 1));
        }
    }
}
