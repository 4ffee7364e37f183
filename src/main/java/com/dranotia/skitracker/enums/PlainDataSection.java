/*
 * Defines a DATA section holding title and layout resource ids; only the layout id has a getter.
 */
package com.dranotia.skitracker.enums;

public enum PlainDataSection {
    DATA(2131886574, 2131493141);

    private int titleResId;
    private int layoutResId;

    PlainDataSection(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

}
