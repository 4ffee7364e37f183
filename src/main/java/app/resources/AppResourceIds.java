package app.resources;

import com.dranotia.skitracker.R;

/** The string resources the base activity and the banners use, under the names they use. */
public final class AppResourceIds {
    public static final int alreadyPremiumMessage = R.string.base_already_premium_message;
    public static final int alreadyPremiumTitle = R.string.base_already_premium_title;
    public static final int amazonStoreMissing = R.string.base_amazon_store_missing;
    public static final int billingSetupFailed = R.string.base_billing_setup_failed;
    public static final int consent_first_message_bottom = R.string.base_consent_first_message_bottom;
    public static final int consent_first_message_top = R.string.base_consent_first_message_top;
    public static final int consent_first_primary_button = R.string.base_consent_first_primary_button;
    public static final int consent_first_title = R.string.base_consent_first_title;
    public static final int consent_open_form_button = R.string.base_consent_open_form_button;
    public static final int consent_second_message_bottom = R.string.base_consent_second_message_bottom;
    public static final int consent_second_message_middle = R.string.base_consent_second_message_middle;
    public static final int consent_second_message_top = R.string.base_consent_second_message_top;
    public static final int consent_second_secondary_button = R.string.base_consent_second_secondary_button;
    public static final int consent_second_title = R.string.base_consent_second_title;
    public static final int defaultStoreLink = R.string.base_default_store_link;
    public static final int menuItemApps = R.string.base_menu_item_apps;
    public static final int menuItemBuy = R.string.base_menu_item_buy;
    public static final int menuItemCheckForUpdate = R.string.base_menu_item_check_for_update;
    public static final int menuItemHelp = R.string.base_menu_item_help;
    public static final int menuItemNoAds = R.string.base_menu_item_no_ads;
    public static final int menuItemShare = R.string.base_menu_item_share;
    public static final int noAppForLink = R.string.base_no_app_for_link;
    public static final int pressBackAgain = R.string.base_press_back_again;
    public static final int purchaseInProgress = R.string.base_purchase_in_progress;
    public static final int samsungStoreMissing = R.string.base_samsung_store_missing;
    public static final int sideMenuHeaderTitle = R.string.base_side_menu_header_title;
    public static final int storeErrorTitle = R.string.base_store_error_title;
    public static final int storeMissing = R.string.base_store_missing;
    public static final int supportLink = R.string.base_support_link;

    private AppResourceIds() {
    }
}
