package com.dranotia.skitracker.enums;

import com.dranotia.skitracker.R;

/** The Pro pages of the pager under the stats cards: the place, then the slope and address. */
public enum SkiBottomPageItemEnum {
    LOCATION(R.string.pager_location, R.layout.pager_location),
    SLOPE(R.string.pager_slope, R.layout.pager_slope);

    private final int titleResId;
    private final int layoutResId;

    SkiBottomPageItemEnum(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
