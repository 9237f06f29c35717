/*
 * Callback that receives a MyScrollView together with its new and previous x and y scroll
 * positions.
 */
package com.community.cpstream.community.view;

public interface ScrollViewListener {

	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
