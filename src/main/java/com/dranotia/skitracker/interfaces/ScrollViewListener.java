/*
 * Callback receiving the ScrollViewExt with its new and previous x and y scroll offsets.
 */
package com.dranotia.skitracker.interfaces;

import com.dranotia.skitracker.views.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
