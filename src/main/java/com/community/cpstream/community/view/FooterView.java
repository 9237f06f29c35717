/*
 * Builds the footer row a list shows below its items: a small spinner followed by a grey hint
 * text, centred horizontally. setStatus switches the spinner and the text together between three
 * states, and getStatus reads the last state back; XListView drives it on pulls and taps.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的“加载更多”：状态 1 提示可加载，2 正在加载，3 松开加载
 */
public class FooterView extends LinearLayout {

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_READY = 3;

    private final ProgressBar progressBar;
    private final TextView hint;
    private int status;

    public FooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels, rounded, e.g. 24 px at density 2.0; half of it separates the spinner
        // from the text.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hint = new TextView(context);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = padding / 2;
        addView(hint, hintParams);

        // Runs the normal branch, so the spinner starts hidden and the text is set before the
        // first draw.
        setStatus(STATUS_NORMAL);
    }

    public void setStatus(int status) {
        // The raw value is stored even when it matches no constant; such a value still renders
        // like STATUS_NORMAL through the default branch.
        this.status = status;
        switch (status) {
            case STATUS_LOADING:
                progressBar.setVisibility(VISIBLE);
                hint.setText("正在加载...");
                break;
            case STATUS_READY:
                progressBar.setVisibility(GONE);
                hint.setText("松开载入更多");
                break;
            default:
                progressBar.setVisibility(GONE);
                hint.setText("加载更多");
                break;
        }
    }

    public int getStatus() {
        return status;
    }
}
