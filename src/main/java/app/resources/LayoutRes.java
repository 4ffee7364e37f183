package app.resources;

import com.dranotia.skitracker.R;

/** The layout resources the base activity and the banners use, under the names they use. */
public final class LayoutRes {
    public static final int activityBase = R.layout.base_activity;
    public static final int loader = R.layout.base_loader;
    public static final int sideMenuFooter = R.layout.base_side_menu_footer;
    public static final int sideMenuHeader = R.layout.base_side_menu_header;

    private LayoutRes() {
    }
}
