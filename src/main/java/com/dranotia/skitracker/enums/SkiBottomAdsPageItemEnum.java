package com.dranotia.skitracker.enums;

import com.dranotia.skitracker.R;

/** The page under the stats cards for free users: the place beside the banner. */
public enum SkiBottomAdsPageItemEnum {
    LOCATION(R.string.pager_location, R.layout.pager_location_ads);

    private final int titleResId;
    private final int layoutResId;

    SkiBottomAdsPageItemEnum(int titleResId, int layoutResId) {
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
