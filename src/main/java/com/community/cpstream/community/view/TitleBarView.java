/*
 * Builds a title bar entirely in code: a back arrow at the left, a single-line centred title, and
 * one right-hand slot shared by a text and an image. init creates the four children once per
 * constructor, and the public setters then only change text, images, click listeners and
 * visibility. The right text and image sit in the same place; setRightText and setRightImg each
 * show one of them and hide the other.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左边返回，中间标题，右边文字或图片。子控件都在代码中创建
 */
public class TitleBarView extends RelativeLayout {

    /** 布局没有给背景时使用的颜色 */
    private static final int DEFAULT_BACKGROUND = 0xFFE8453C;

    private ImageView back;
    private TextView title;
    private TextView rightText;
    private ImageView rightImg;

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The superclass constructor has already applied any background from the layout, so the
        // default colour fills in only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_BACKGROUND);
        }
        setMinimumHeight(dp(48));
        // 48 dp is the size of the back and image buttons, the minimum width of the right text,
        // and the title's side margins.
        int side = dp(48);

        back = new ImageView(context);
        back.setImageDrawable(backArrow());
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setContentDescription("返回");
        LayoutParams backParams = new LayoutParams(side, side);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(back, backParams);

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Margins equal to the button size keep a long title from running under the back arrow or
        // the right item; the title is cut with an ellipsis instead.
        titleParams.leftMargin = side;
        titleParams.rightMargin = side;
        addView(title, titleParams);

        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setSingleLine(true);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        rightText.setMinWidth(side);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, side);
        textParams.addRule(ALIGN_PARENT_RIGHT);
        textParams.addRule(CENTER_VERTICAL);
        // rightText starts visible but empty, so it takes space and can receive clicks before any
        // text is set.
        addView(rightText, textParams);

        rightImg = new ImageView(context);
        rightImg.setScaleType(ImageView.ScaleType.CENTER);
        rightImg.setVisibility(GONE);
        LayoutParams imgParams = new LayoutParams(side, side);
        imgParams.addRule(ALIGN_PARENT_RIGHT);
        imgParams.addRule(CENTER_VERTICAL);
        addView(rightImg, imgParams);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        // Both right views share the listener, so whichever one is shown responds.
        rightText.setOnClickListener(listener);
        rightImg.setOnClickListener(listener);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** 右边显示文字（代替图片） */
    public void setRightText(CharSequence text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightImg.setVisibility(GONE);
    }

    /** 右边显示图片（代替文字） */
    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    /** 隐藏整个标题栏 */
    public void setTitleHide() {
        // GONE also frees the bar's space in the parent layout.
        setVisibility(GONE);
    }

    /** 隐藏右边的文字和图片 */
    public void setRightHide() {
        rightText.setVisibility(GONE);
        rightImg.setVisibility(GONE);
    }

    public void hideBack() {
        back.setVisibility(GONE);
    }

    /** 白色的返回箭头 "<" */
    private ShapeDrawable backArrow() {
        // The coordinates are in a 24 x 24 viewport; PathShape scales them to the drawable's
        // bounds, which are set to 24 dp so ScaleType.CENTER shows the arrow at that size.
        Path path = new Path();
        path.moveTo(15, 4);
        path.lineTo(7, 12);
        path.lineTo(15, 20);
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
        Paint paint = arrow.getPaint();
        paint.setColor(Color.WHITE);
        // STROKE draws the open polyline as lines, whereas a fill would close the shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        arrow.setIntrinsicWidth(dp(24));
        arrow.setIntrinsicHeight(dp(24));
        return arrow;
    }

    private int dp(int value) {
        // Rounds to whole pixels, e.g. 48 dp is 72 px at density 1.5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
