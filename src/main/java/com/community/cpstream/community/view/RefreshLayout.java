/*
 * Decides whether a pull-to-refresh may start by finding the first visible list or ScrollView
 * inside the content and asking whether it can still scroll up. Only when no such view exists does
 * it fall back to SwipeRefreshLayout's own test.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 下拉刷新布局。内容不是直接可滚动的控件时（例如外面包了一层布局），
 * 以其中第一个列表或 ScrollView 是否已到顶部来决定能否下拉刷新。
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View target = findScrollable(getChildAt(i));
            if (target != null) {
                // Direction -1 asks about scrolling toward the top; true means content remains
                // above, so the pull goes to the list instead of starting a refresh.
                return ViewCompat.canScrollVertically(target, -1);
            }
        }
        return super.canChildScrollUp();
    }

    private static View findScrollable(View view) {
        // A hidden container hides its whole subtree, so lists inside a GONE or INVISIBLE branch
        // are skipped.
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
