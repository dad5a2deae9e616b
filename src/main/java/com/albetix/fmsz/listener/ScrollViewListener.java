/*
 * Callback receiving a ScrollViewExt with its new scroll position x, y and its prior position
 * oldx, oldy.
 */
package com.albetix.fmsz.listener;

import com.albetix.fmsz.customview.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);
}
