/*
 * Adds pull-down refresh and pull-up load-more to a ListView. A HeaderView, added as the first
 * item, grows with the finger while the list is at the top. The FooterView, wrapped in a
 * container, gains bottom margin while the last item shows. onTouchEvent resizes both and, on
 * release, decides whether to call onRefresh or onLoadMore; a Scroller then animates them back one
 * frame at a time. The refreshing and loading flags block a second request until stopRefresh or
 * stopLoadMore clears them.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 刷新头是第0项（点击不会触发 OnItemClickListener），加载更多的底部在最后；
 * 下拉超过刷新头高度松手时回调 onRefresh，上拉超过一定距离松手或点击底部时回调 onLoadMore。
 * 数据加载完后调用 stopRefresh / stopLoadMore 收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLL_DURATION = 400;
    /** 手指移动距离与拉出距离之比 */
    private static final float OFFSET_RATIO = 1.8f;

    private final Scroller scroller;
    /**
     * -1 means no gesture is in progress; it is set on each down and cleared on up or cancel.
     */
    private float lastY = -1;
    /**
     * Chooses what scrollStep resizes: true for the header height, false for the footer margin.
     */
    private boolean scrollingHeader;

    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    private final HeaderView header;
    /**
     * 60 dp, also the height of the header content: pulling past it arms a refresh, and a
     * refreshing header rests at it.
     */
    private final int headerHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;

    private final LinearLayout footerContainer;
    private final FooterView footer;
    /**
     * 50 dp of extra footer margin arms a load-more on release.
     */
    private final int pullLoadDelta;
    private boolean pullLoadEnable;
    private boolean loading;
    private boolean footerAdded;

    /**
     * Copied from onScroll. It counts the header and footer too, so position totalItemCount - 1 is
     * the footer container once it is added.
     */
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the superclass directly because the override below only stores the caller's
        // listener; this view stays the real listener and forwards events.
        super.setOnScrollListener(this);

        headerHeight = dp(60);
        pullLoadDelta = dp(50);
        header = new HeaderView(context, headerHeight);
        addHeaderView(header, null, false);

        footerContainer = new LinearLayout(context);
        footer = new FooterView(context);
        // The container is the list item, so growing the footer's bottom margin inside it makes
        // the row taller while the footer keeps its own size.
        footerContainer.addView(footer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且在设置 adapter 之前加入
        if (!footerAdded) {
            // On older platform versions ListView accepts footers only before an adapter is set;
            // the flag stops the same view from being added twice when setAdapter is called again.
            footerAdded = true;
            addFooterView(footerContainer, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // INVISIBLE keeps the header's layout but shows neither text nor arrow, and onTouchEvent
        // no longer grows it.
        header.content.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * 是否允许加载更多；不允许时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // Re-enabling also ends any unfinished load, so the footer accepts a new one.
            loading = false;
            footer.setStatus(FooterView.STATUS_NORMAL);
            footer.setVisibility(VISIBLE);
        } else {
            footer.setVisibility(GONE);
            // Drops any margin left from a pull, so no empty gap remains.
            setFooterBottomMargin(0);
        }
    }

    /**
     * 显示正在刷新的刷新头（不回调 onRefresh，数据由调用者自己加载）
     */
    public void setAutoRefreshing() {
        if (!pullRefreshEnable) {
            return;
        }
        // Stops a running collapse so it cannot overwrite the height set below.
        stopScrollBack();
        refreshing = true;
        header.setState(HeaderView.STATE_REFRESHING);
        header.setVisibleHeight(headerHeight);
        setSelection(0);
    }

    /**
     * 刷新结束，收起刷新头并记下刷新时间
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
            // With refreshing now false, this animates the header back to 0.
            resetHeaderHeight();
        }
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setStatus(FooterView.STATUS_NORMAL);
        }
    }

    /**
     * 刷新头上显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        header.time.setText("上次更新：" + time);
        header.time.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the first event seen is a move, this makes its delta 0 instead of a jump from an
        // old position.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                stopScrollBack();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. It uses screen coordinates, so resizing the
                // header does not feed back into the value.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header has priority. At the top of the list it grows on a downward move and,
                // once partly open, also shrinks on an upward move. E.g. 90 px of finger travel
                // adds 50 px of header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (pullLoadEnable && !loading && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // An upward move (negative deltaY) grows the footer margin; once the margin is
                    // non-zero, a downward move shrinks it again, clamped at 0 by the setter.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Releasing with more than the full header shown starts a refresh. refreshing
                    // is set before resetHeaderHeight, so the header settles at its full height
                    // instead of closing.
                    if (pullRefreshEnable && !refreshing && header.getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        header.setState(HeaderView.STATE_REFRESHING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Any margin is then animated back to 0; a started load shows in the footer's
                    // status instead.
                    if (pullLoadEnable && !loading && getFooterBottomMargin() > pullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }
        // The list still handles every event, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    /** 每帧推进一次刷新头或底部的收起动画 */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Returns false once the 400 ms animation ends or was force-finished, which ends the
            // chain; otherwise the next step runs on the next animation frame.
            if (scroller.computeScrollOffset()) {
                if (scrollingHeader) {
                    header.setVisibleHeight(scroller.getCurrY());
                } else {
                    setFooterBottomMargin(scroller.getCurrY());
                }
                ViewCompat.postOnAnimation(XListView.this, this);
            }
        }
    };

    private void stopScrollBack() {
        removeCallbacks(scrollStep);
        // Removing the callback alone would leave the scroller running; forcing it finished makes
        // any queued step do nothing.
        scroller.forceFinished(true);
    }

    private void startScrollBack(boolean headerPart, int from, int to) {
        // Prevents two chains from stepping at once; e.g. going from 150 to 0 scrolls by -150
        // along the decelerating curve.
        removeCallbacks(scrollStep);
        scrollingHeader = headerPart;
        scroller.startScroll(0, from, 0, to - from, SCROLL_DURATION);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startLoadMore() {
        // Shared by a footer tap and a release past pullLoadDelta; a running load or a disabled
        // footer makes it do nothing.
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        footer.setStatus(FooterView.STATUS_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates, so each move adds whole pixels only: 3 px of finger travel gives
        // 1.66, applied as 1.
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        if (!refreshing) {
            header.setState(header.getVisibleHeight() > headerHeight
                    ? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
        }
        setSelection(0);
    }

    /** 收起刷新头：刷新中停在刷新头高度，否则完全收起 */
    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        // There is nothing to animate when the header is closed, or when a refreshing header is at
        // or below its resting height. E.g. refreshing with 200 px shown animates to headerHeight;
        // not refreshing with 40 px animates to 0.
        if (height == 0 || (refreshing && height <= headerHeight)) {
            if (!refreshing) {
                header.setState(HeaderView.STATE_NORMAL);
            }
            return;
        }
        int finalHeight = refreshing ? headerHeight : 0;
        if (!refreshing) {
            header.setState(HeaderView.STATE_NORMAL);
        }
        startScrollBack(true, height, finalHeight);
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        setFooterBottomMargin(margin);
        // The status uses the unclamped sum, so a negative result reads as STATUS_NORMAL.
        footer.setStatus(margin > pullLoadDelta ? FooterView.STATUS_READY : FooterView.STATUS_NORMAL);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            startScrollBack(false, margin, 0);
        }
    }

    private int getFooterBottomMargin() {
        // The footer's params are LinearLayout ones because it was added to footerContainer with
        // them.
        return ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
        params.bottomMargin = Math.max(0, margin);
        footer.setLayoutParams(params);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * 刷新头：高度随下拉变化，内容（箭头、进度、提示和时间）贴底显示
     */
    private static class HeaderView extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_REFRESHING = 2;

        final LinearLayout content;
        final ImageView arrow;
        final ProgressBar progressBar;
        final TextView hint;
        final TextView time;
        private int state = -1;

        HeaderView(Context context, int contentHeight) {
            super(context);
            // Bottom gravity keeps the content against the items below it, so a growing header
            // reveals the content from its bottom edge.
            setGravity(Gravity.BOTTOM);
            // Starts folded at height 0; getVisibleHeight and setVisibleHeight work through this
            // height.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));

            content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            // Fixed at contentHeight, so the header shows all of its content exactly when its
            // height reaches that value.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

            arrow = new ImageView(context);
            arrow.setImageResource(android.R.drawable.arrow_down_float);
            content.addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            content.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER);
            LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A fifth of contentHeight, e.g. 12 dp for the 60 dp that XListView passes.
            textsParams.leftMargin = contentHeight / 5;
            content.addView(texts, textsParams);

            hint = new TextView(context);
            hint.setTextColor(Color.GRAY);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(hint);

            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setVisibility(GONE);
            texts.addView(time);

            setState(STATE_NORMAL);
        }

        void setState(int newState) {
            // Skipping an unchanged state avoids resetting texts and rotation on every move event.
            if (newState == state) {
                return;
            }
            state = newState;
            switch (newState) {
                case STATE_READY:
                    arrow.setVisibility(VISIBLE);
                    arrow.setRotation(180);
                    progressBar.setVisibility(GONE);
                    hint.setText("松开刷新数据");
                    break;
                case STATE_REFRESHING:
                    arrow.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    hint.setText("正在刷新...");
                    break;
                default:
                    arrow.setVisibility(VISIBLE);
                    arrow.setRotation(0);
                    progressBar.setVisibility(GONE);
                    hint.setText("下拉刷新");
                    break;
            }
        }

        /** A ListView measures a header of height 0 as unspecified: folded shows nothing. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the layout height as an exact size, so a header shorter than its content clips
            // the top part.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getVisibleHeight(), MeasureSpec.EXACTLY));
        }

        int getVisibleHeight() {
            // Reads the requested height rather than the measured one, so it changes as soon as
            // setVisibleHeight runs.
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) getLayoutParams();
            params.height = Math.max(0, height);
            setLayoutParams(params);
        }
    }
}
