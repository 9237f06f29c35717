/*
 * Returns the width in pixels from the display metrics held by the context's resources.
 */
package com.community.cpstream.community.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    /**
     * 屏幕宽度，单位px
     */
    public static int width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
