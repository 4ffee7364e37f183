package app.resources;

import com.dranotia.skitracker.R;

/** The id resources the base activity and the banners use, under the names they use. */
public final class IdRes {
    public static final int actionButton = R.id.alert_action_button;
    public static final int adContainer = R.id.base_ad_container;
    public static final int adPlaceholder = R.id.base_ad_placeholder;
    public static final int appIcon = R.id.alert_app_icon;
    public static final int appLabel = R.id.alert_app_label;
    public static final int appList = R.id.alert_app_list;
    public static final int banner_container = R.id.base_banner_container;
    public static final int buyButton = R.id.alert_buy_button;
    public static final int closeButton = R.id.alert_close_button;
    public static final int consent_container = R.id.base_consent_container;
    public static final int consent_logo = R.id.base_consent_logo;
    public static final int consent_message = R.id.base_consent_message;
    public static final int consent_primary_button = R.id.base_consent_primary_button;
    public static final int consent_secondary_button = R.id.base_consent_secondary_button;
    public static final int consent_title = R.id.base_consent_title;
    public static final int contentContainer = R.id.alert_content_container;
    public static final int contentRoot = R.id.base_content_root;
    public static final int dismissButton = R.id.alert_dismiss_button;
    public static final int drawerLayout = R.id.base_drawer_layout;
    public static final int footerButton = R.id.base_footer_button;
    public static final int footerShadow = R.id.base_footer_shadow;
    public static final int headerIcon = R.id.base_header_icon;
    public static final int headerRoot = R.id.base_header_root;
    public static final int headerTitle = R.id.base_header_title;
    public static final int headerView = R.id.alert_header_view;
    public static final int iconView = R.id.alert_icon_view;
    public static final int itemIcon = R.id.alert_item_icon;
    public static final int itemSubtitle = R.id.alert_item_subtitle;
    public static final int itemTitle = R.id.alert_item_title;
    public static final int menuIcon = R.id.base_menu_icon;
    public static final int messageText = R.id.alert_message_text;
    public static final int messageView = R.id.alert_message_view;
    public static final int negativeButton = R.id.alert_negative_button;
    public static final int neutralButton = R.id.alert_neutral_button;
    public static final int otherAppsButton = R.id.alert_other_apps_button;
    public static final int positiveButton = R.id.alert_positive_button;
    public static final int sideMenuFooter = R.id.base_side_menu_footer;
    public static final int sideMenuFooterAlt = R.id.base_side_menu_footer_alt;
    public static final int sideMenuList = R.id.base_side_menu_list;
    public static final int splash = R.id.base_splash;
    public static final int titleView = R.id.alert_title_view;

    private IdRes() {
    }
}
