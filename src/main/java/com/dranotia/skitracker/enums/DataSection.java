/*
 * Defines one section, DATA, which pairs a title resource id with a layout resource id and returns
 * both through getters.
 */
package com.dranotia.skitracker.enums;

public enum DataSection {
    DATA(2131886574, 2131493139);

    private int titleResId;
    private int layoutResId;

    DataSection(int titleResId, int layoutResId) {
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
