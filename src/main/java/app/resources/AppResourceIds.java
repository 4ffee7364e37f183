package app.resources;

import com.dranotia.skitracker.R;

/** The string resources the base activity and the banners use, under the names they use. */
public final class AppResourceIds {
    public static final int adBlockTitle = R.string.alert_ad_block_title;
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
    public static final int freeAppsTitle = R.string.alert_free_apps_title;
    public static final int gmailIntro = R.string.alert_gmail_intro;
    public static final int laterButton = R.string.alert_later_button;
    public static final int menuItemApps = R.string.base_menu_item_apps;
    public static final int menuItemBuy = R.string.base_menu_item_buy;
    public static final int menuItemCheckForUpdate = R.string.base_menu_item_check_for_update;
    public static final int menuItemHelp = R.string.base_menu_item_help;
    public static final int menuItemNoAds = R.string.base_menu_item_no_ads;
    public static final int menuItemShare = R.string.base_menu_item_share;
    public static final int neverButton = R.string.alert_never_button;
    public static final int noAppForLink = R.string.base_no_app_for_link;
    public static final int playServicesInstallMessage = R.string.alert_play_services_install_message;
    public static final int playServicesUpdateMessage = R.string.alert_play_services_update_message;
    public static final int pressBackAgain = R.string.base_press_back_again;
    public static final int purchaseInProgress = R.string.base_purchase_in_progress;
    public static final int rateUsTitle = R.string.alert_rate_us_title;
    public static final int samsungStoreMissing = R.string.base_samsung_store_missing;
    public static final int shareAppSuffix = R.string.alert_share_app_suffix;
    public static final int shareFooter = R.string.alert_share_footer;
    public static final int shareHeader = R.string.alert_share_header;
    public static final int shareIntro = R.string.alert_share_intro;
    public static final int shareSubjectSuffix = R.string.alert_share_subject_suffix;
    public static final int sideMenuHeaderTitle = R.string.base_side_menu_header_title;
    public static final int storeErrorTitle = R.string.base_store_error_title;
    public static final int storeMissing = R.string.base_store_missing;
    public static final int supportLink = R.string.base_support_link;
    public static final int surveyText = R.string.alert_survey_text;
    public static final int surveyTitle = R.string.alert_survey_title;
    public static final int updateButton = R.string.alert_update_button;
    public static final int wirelessTitle = R.string.alert_wireless_title;

    private AppResourceIds() {
    }
}
