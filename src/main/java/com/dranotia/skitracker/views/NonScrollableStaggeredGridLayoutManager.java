package com.dranotia.skitracker.views;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** The stats cards' grid: laid out to fit the screen, never scrolled. */
public class NonScrollableStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public NonScrollableStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
