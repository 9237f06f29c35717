/*
 * Callbacks for a letter side bar: the chosen letter with its position and y coordinate, and
 * whether it is touched.
 */
package com.community.cpstream.community.listener;

public interface OnQuickSideBarTouchListener {
    void onLetterChanged(String letter, int position, int y);
    void onLetterTouching(boolean touching);
}
