package app.resources;

import com.dranotia.skitracker.R;

/** The layout resources the base activity and the banners use, under the names they use. */
public final class LayoutRes {
    public static final int activityBase = R.layout.base_activity;
    public static final int layoutAdBlock = R.layout.alert_ad_block;
    public static final int layoutAlert = R.layout.alert_activity;
    public static final int layoutAppItem = R.layout.alert_app_item;
    public static final int layoutDialog = R.layout.alert_dialog;
    public static final int layoutLoading = R.layout.alert_loading;
    public static final int layoutLoadingItem = R.layout.alert_loading_item;
    public static final int layoutOptions = R.layout.alert_options;
    public static final int layoutShareTarget = R.layout.alert_share_target;
    public static final int loader = R.layout.base_loader;
    public static final int sideMenuFooter = R.layout.base_side_menu_footer;
    public static final int sideMenuHeader = R.layout.base_side_menu_header;

    private LayoutRes() {
    }
}
