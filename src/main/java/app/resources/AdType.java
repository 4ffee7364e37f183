package app.resources;

import com.dranotia.skitracker.R;

/** The drawable resources the base activity and the banners use, under the names they use. */
public final class AdType {
    public static final int adBlockIcon = R.drawable.alert_ad_block_icon;
    public static final int adPlaceholder = R.drawable.base_ad_placeholder;
    public static final int appIcon = R.drawable.base_app_icon;
    public static final int banner_bike = R.drawable.base_banner_bike;
    public static final int banner_bike_premium = R.drawable.base_banner_bike_premium;
    public static final int banner_developer_page = R.drawable.base_banner_developer_page;
    public static final int banner_premium = R.drawable.base_banner_premium;
    public static final int banner_ski = R.drawable.base_banner_ski;
    public static final int banner_ski_premium = R.drawable.base_banner_ski_premium;
    public static final int button_background = R.drawable.base_button_background;
    public static final int button_background_highlighted = R.drawable.base_button_background_highlighted;
    public static final int menuApps = R.drawable.base_menu_apps;
    public static final int menuBuy = R.drawable.base_menu_buy;
    public static final int menuHelp = R.drawable.base_menu_help;
    public static final int menuNoAds = R.drawable.base_menu_no_ads;
    public static final int menuShare = R.drawable.base_menu_share;
    public static final int menuUpdate = R.drawable.base_menu_update;
    public static final int playServicesIcon = R.drawable.alert_play_services_icon;

    private AdType() {
    }
}
