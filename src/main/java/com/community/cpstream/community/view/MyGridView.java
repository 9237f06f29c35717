/*
 * Behaves exactly as NoScrollGridView and adds only its two constructors, so it too measures every
 * row instead of scrolling.
 */
package com.community.cpstream.community.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测量全部行的 GridView（与 NoScrollGridView 相同）
 */
public class MyGridView extends NoScrollGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
