/*
 * Defines one ad section, DATA_ADS, which pairs a title resource id with a layout resource id and
 * returns both through getters.
 */
package com.dranotia.skitracker.enums;

public enum AdsSection {

    DATA_ADS(2131886574, 2131493140);

    private int titleResId;
    private int layoutResId;

    AdsSection(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
