package app.resources;

import com.dranotia.skitracker.R;

/** The id resources the base activity and the banners use, under the names they use. */
public final class IdRes {
    public static final int adContainer = R.id.base_ad_container;
    public static final int adPlaceholder = R.id.base_ad_placeholder;
    public static final int banner_container = R.id.base_banner_container;
    public static final int consent_container = R.id.base_consent_container;
    public static final int consent_logo = R.id.base_consent_logo;
    public static final int consent_message = R.id.base_consent_message;
    public static final int consent_primary_button = R.id.base_consent_primary_button;
    public static final int consent_secondary_button = R.id.base_consent_secondary_button;
    public static final int consent_title = R.id.base_consent_title;
    public static final int contentRoot = R.id.base_content_root;
    public static final int drawerLayout = R.id.base_drawer_layout;
    public static final int footerButton = R.id.base_footer_button;
    public static final int footerShadow = R.id.base_footer_shadow;
    public static final int headerIcon = R.id.base_header_icon;
    public static final int headerRoot = R.id.base_header_root;
    public static final int headerTitle = R.id.base_header_title;
    public static final int menuIcon = R.id.base_menu_icon;
    public static final int sideMenuFooter = R.id.base_side_menu_footer;
    public static final int sideMenuFooterAlt = R.id.base_side_menu_footer_alt;
    public static final int sideMenuList = R.id.base_side_menu_list;
    public static final int splash = R.id.base_splash;

    private IdRes() {
    }
}
