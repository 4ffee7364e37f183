/*
 * Lazily created singleton that reads the host app's library settings from resources looked up by
 * name, so a missing resource yields a logged error and a fallback value instead of a build
 * failure. The constructor resolves the country code and the store type once; ad provider choice,
 * market links and banner art then branch on those two values. It also rotates through a default
 * list of promoted apps, keeping the rotation index in shared preferences, and builds small config
 * objects for the App4You and billing features from the same resources.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.a4u.AdProvider;
import com.rennenia.applib.a4u.JSONParser;
import com.rennenia.applib.fa4u.FrontApp4You;

public class AppLibConfig {

    /**
     * Accepts only ids made of "ca-app-pub-", 16 digits, a slash and 10 digits; provider entries
     * whose id fails this are skipped.
     */
    private final String ADMOB_UNIT_PATTERN = "ca\\-app\\-pub\\-\\d{16}\\/\\d{10}";

    // user config resources
    private final String ADMOB_RES_TAG = "applib_admob_unit_id";
    private final String INTERSTITIAL_RES_TAG = "applib_interstitial_id";
    private final String GOOGLE_PLAY_LINK_TAG = "applib_google_play_link";
    private final String DEVELOPER_EMAIL_TAG = "applib_developer_email";
    private final String SAMSUNG_APPS_LINK_TAG = "applib_samsung_apps_link";
    private final String APPSTORE_LINK_TAG = "applib_appstore_link";
    private final String WINDOWS_PHONE_LINK_TAG = "applib_winphone_link";
    private final String MARKET_LINK_RES_TAG = "applib_app_market_link";
    private final String PUBLIC_KEY_TAG = "applib_app_rsa";
    private final String ADBLOCK_TAG = "applib_app_adblock";
    private final String PREMIUM_TAG = "applib_app_premium";
    private final String PREMIUM_PROMO_TAG = "applib_app_premium_promo";
    private final String ISSAMSUNG = "applib_is_samsung_app";
    private final String SAMSUNG_ADBLOCK_GROUP_ID_TAG = "applib_samsung_adblock_group_id";
    private final String SAMSUNG_ADBLOCK_ITEM_ID_TAG = "applib_samsung_adblock_item_id";
    private final String ISAMAZON = "applib_is_amazon_app";

    // App4U resources
    private final String A4U_APPS_NAMES_TAG = "applib_app4u_names";
    private final String A4U_APPS_DESCS_TAG = "applib_app4u_descs";
    private final String A4U_APPS_LINKS_TAG = "applib_app4u_links";
    private final String A4U_APPS_ICONS_TAG = "applib_app4u_icons";

    // FrontApp4You resources
    private final String FA4U_AD_ID_TAG = "applib_frontapp4u_ids";
    private final String FA4U_AD_LINK_TAG = "applib_frontapp4u_links";
    private final String FA4U_AD_IMGS_TAG = "applib_frontapp4u_imgs";
    /**
     * Preferences key, spelled as it stands, for the default promoted app rotation; it is separate
     * from the loader's LAST_FA4U_INDEX key.
     */
    private final String FA4U_AD_ROTATOR_TAG = "ad_rotatror_index";

    // tags
    private static final String TAG = "AppLib Config Loader";

    /**
     * Created by the first getInstance call and kept for the process, holding whichever context
     * that call passed.
     */
    private static AppLibConfig instance = null;

    private Context mContext;

    public static final byte APP_TYPE_GOOGLE = 0;
    public static final byte APP_TYPE_SAMSUNG = 1;
    public static final byte APP_TYPE_AMAZON = 2;

    /**
     * Stays -1 only until the constructor calls initAppType, after which it is one of the three
     * APP_TYPE constants.
     */
    private byte appType = -1;

    /**
     * The SAMSUNG marker is tested first, so an app declaring both marker resources is treated as
     * APP_TYPE_SAMSUNG.
     */
    private void initAppType() {
        if (isSamsungApp()) {
            appType = APP_TYPE_SAMSUNG;
        } else if (isAmazonApp()) {
            appType = APP_TYPE_AMAZON;
        } else {
            appType = APP_TYPE_GOOGLE;
        }
    }

    private boolean debug = true;

    private String countryCode;

    /**
     * The country is resolved only when the device reports being online; otherwise countryCode
     * stays null until getCountry is called.
     */
    private AppLibConfig(Context context) {
        mContext = context;
        if (Settings.isOnline(mContext)) {
            getCountry();
        }
        initAppType();
    }

    /**
     * Returns 0 when the lookup throws Resources.NotFoundException, after logging the missing
     * drawable.
     */
    private int loadDrawableID(String tag, String name) {
        int id = 0;
        try {
            id = mContext.getResources().getIdentifier(tag, "drawable",
                    mContext.getPackageName());
        } catch (Resources.NotFoundException e) {
            logDrawableIDNotFound(tag, name);
        }
        return id;
    }

    /**
     * Returns an empty string when the resource is missing, so callers get "" rather than null.
     */
    private String loadString(String tag, String name) {
        String string = "";
        try {
            int id = mContext.getResources().getIdentifier(tag, "string",
                    mContext.getPackageName());
            string = mContext.getString(id);
        } catch (Resources.NotFoundException e) {
            logStringNotFound(tag, name);
        }
        return string;
    }

    /**
     * Same lookup as the two-argument form, but the caller's default is returned when the resource
     * is missing.
     */
    private String loadString(String tag, String name, String defaultString) {
        String string = defaultString;
        try {
            int id = mContext.getResources().getIdentifier(tag, "string",
                    mContext.getPackageName());
            string = mContext.getString(id);
        } catch (Resources.NotFoundException e) {
            logStringNotFound(tag, name);
        }
        return string;
    }

    /**
     * Returns null, not an empty array, when the array resource is missing, so callers must check
     * for null.
     */
    private String[] loadStringArray(String tag, String logName) {
        String[] array = null;
        try {
            int id = mContext.getResources().getIdentifier(tag, "array",
                    mContext.getPackageName());
            array = mContext.getResources().getStringArray(id);
        } catch (Resources.NotFoundException e) {
            logStringArrayNotFound(tag, logName);
        }
        return array;
    }

    public static void logDrawableIDNotFound(String id, String name) {
        logError(name + " not found. Please add drawable named \"" + id + "\" into your resources or override method");
    }

    public static void logError(String log) {
        Log.e(TAG, "AppLib Error: " + log);
    }

    public static void logStringArrayNotFound(String id, String name) {
        logError(name + " not found. Please add <string-array name=\"" + id + "\"><item>YOUR VALUE</item><string> into " + "\"applib.xml\" in your resources or override method");
    }

    public static void logStringNotFound(String id, String name) {
        logError(name + " not found. Please add <string name=\"" + id + "\">YOUR VALUE<string> into " + "\"applib.xml\" in your resources or override method");
    }

    public static void logWarn(String log) {
        Log.w(TAG, "AppLib Warning: " + log);
    }

    /**
     * Not synchronized, so the instance is expected to be requested from one thread; later calls
     * ignore their context argument.
     */
    public static AppLibConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppLibConfig(context);
        }
        return instance;
    }

    public String appName() {
        int stringId = mContext.getApplicationInfo().labelRes;
        return mContext.getString(stringId);
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public int getAppIconID() {
        int iconId = -1;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
            iconId = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            logError("App Icon not found exception." +
                    " Please add icon to your app or/and overide method " +
                    "com.rennenia.applib.activity.BaseActivity.getAppIconID");
        }
        return iconId;
    }

    public String getAppStoreLink() {
        return loadString(APPSTORE_LINK_TAG, "AppStore link", "nolink");
    }

    public byte getAppType() {
        return appType;
    }

    /**
     * Builds a new config object on every call, reading all App4You arrays from resources again.
     */
    public AppsForYouConfig getAppsForYouConfig() {
        return new App4UInitConf();
    }

    /**
     * Tries database providers in order of preference: for a country code containing "pl", the
     * first "VM" provider wins; otherwise the first "AM" provider whose id matches the pattern.
     * Any exception, a null list or no match falls through to the resource default.
     */
    public AdProvider getBannerProvider() {
        try {
            AdProvider[] data = A4UDatabase.getBannerProviders(mContext);
            if (data != null) {
                // Case-insensitive substring test, so "PL" and "pl" both match.
                if (countryCode != null && countryCode.toLowerCase().contains("pl")) {
                    for (AdProvider s : data) {
                        if (s.prov.equals("VM")) {
                            return s;
                        }
                    }
                }
                for (AdProvider s : data) {
                    if (s.prov.equals("AM") && s.pubid.matches(ADMOB_UNIT_PATTERN)) {
                        return s;
                    }
                }
            }
        } catch (Exception e) {

        }
        String admobPubID = loadString(ADMOB_RES_TAG, "Admob banner Id");
        // Default provider with a 10 * 1000 = 10000 value, using the id from resources, which is
        // "" when that resource is missing.
        AdProvider defData = new AdProvider("AM", "BA", admobPubID, 10 * 1000);
        return defData;
    }

    /**
     * Picks the banner drawable by store type, with the standard banner for APP_TYPE_GOOGLE.
     */
    public int getBannerResID() {
        if (appType == APP_TYPE_SAMSUNG) {
            return R.drawable.samsung_exa;
        }
        if (appType == APP_TYPE_AMAZON) {
            return R.drawable.amazon_exa_banner;
        }
        return R.drawable.banner;
    }

    /**
     * Builds a new config object on every call, reading the billing strings again.
     */
    public BillingConfig getBillingConfig() {
        return new BillingConfiguration();
    }

    /**
     * Caches a code once it has at least two characters. The network country from the telephony
     * service is used when available; otherwise "EN" is returned at once and a background lookup
     * may replace it later.
     */
    public String getCountry() {
        if (countryCode == null || countryCode.length() < 2) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String ctr = "";
            if (tm != null) {
                ctr = tm.getNetworkCountryIso();
            }
            if (ctr == null || ctr.length() < 2) {
                countryCode = "EN";
                // Runs asynchronously, so this call still returns "EN" and only later calls can
                // see the looked-up code.
                new CountryFromIP().execute();
            } else {
                countryCode = ctr;
            }
        }
        return countryCode;
    }

    public String getDeveloperEmail() {
        return loadString(DEVELOPER_EMAIL_TAG, "Developer email", "developer@mail.example");
    }

    public String getGooglePlayLink() {
        return loadString(GOOGLE_PLAY_LINK_TAG, "Google Play link", "nolink");
    }

    /**
     * Only APP_TYPE_GOOGLE gets a link built from this package name; every other type gets the
     * default link resource.
     */
    public String getGooglePlusLink() {
        if (appType == APP_TYPE_GOOGLE) {
            return "https://market.android.com/details?id=" + mContext.getPackageName();
        }
        if (appType == APP_TYPE_AMAZON) {
            return mContext.getString(R.string.default_google_plus_link);
        }
        return mContext.getString(R.string.default_google_plus_link);
    }

    /**
     * Same selection order as getBannerProvider, but the fallback is an "IN" provider built from
     * the interstitial id resource.
     */
    public AdProvider getInterstitialProvider() {
        try {
            AdProvider[] data = A4UDatabase.getInterstitialProviders(mContext);
            if (data != null) {
                if (countryCode != null && countryCode.toLowerCase().contains("pl")) {
                    for (AdProvider s : data) {
                        if (s.prov.equals("VM")) {
                            return s;
                        }
                    }
                }
                for (AdProvider s : data) {
                    if (s.prov.equals("AM") && s.pubid.matches(ADMOB_UNIT_PATTERN)) {
                        return s;
                    }
                }
            }
        } catch (Exception e) {

        }
        String admobPubID = loadString(INTERSTITIAL_RES_TAG, "Admob banner Id");
        AdProvider defData = new AdProvider("AM", "IN", admobPubID, 10 * 1000);
        return defData;
    }

    public String getMarketLink() {
        return loadString(MARKET_LINK_RES_TAG, "Market link");
    }

    /**
     * Returns a store-specific string resource chosen by appType, falling back to the default
     * market link for APP_TYPE_GOOGLE.
     */
    public String getMarketUri() {
        String app = "";
        if (appType == APP_TYPE_SAMSUNG) {
            app = mContext.getString(R.string.samsung_exa_apps);
        } else if (appType == APP_TYPE_AMAZON) {
            app = mContext.getString(R.string.other_amazon_apps);
        } else {
            app = mContext.getString(R.string.applib_exa_marketlink);
        }
        return app;
    }

    /**
     * Picks the next FrontApp4You from the default resource config, rotating through it.
     *
     * @param context
     * @return next FrontApp4You object, or null if the config is missing or inconsistent
     */
    public FrontApp4You getNextDefaultFrontApp4You(Context context) {
        FrontApp4You result = null;
        String[] ids = loadStringArray(FA4U_AD_ID_TAG, "IDs for FrontApps4You");
        String[] links = loadStringArray(FA4U_AD_LINK_TAG, "Links for FrontApps4You");
        String[] icons = loadStringArray(FA4U_AD_IMGS_TAG, "Icons for FrontApps4You");
        // All three arrays must exist, be non-empty and have equal lengths, since one index reads
        // the same position from each.
        if (links == null || icons == null || ids == null || links.length != icons.length || links.length != ids.length || links.length == 0) {
            logWarn("WRONG " + "FrontApps4You" + " Config");
        } else {
            // Uses the context passed in for preferences and image decoding, while the arrays come
            // from the singleton's own context.
            int index = Settings.getPrefs(context).getInt(FA4U_AD_ROTATOR_TAG, 0);
            // A stale index past the end restarts the rotation; for example with 3 entries and a
            // stored 3, entry 0 is used and 1 is saved.
            if (index >= links.length) {
                index = 0;
            }
            int id = loadDrawableID(icons[index], "Icon " + icons[index] + " from FrontApps4You config");
            // A missing drawable leaves id at 0, and decoding then yields null, which is only
            // logged.
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), id);
            if (image == null) {
                logWarn("Failed to load Icon " + icons[index] + " from FrontApps4You config");
            }
            // The next index is saved before the result is built, so each call advances the
            // rotation by one even if the image failed to load.
            Settings.getPrefs(context).edit().putInt(FA4U_AD_ROTATOR_TAG, index + 1).commit();
            // The result is returned even when its image is null.
            result = new FrontApp4You(ids[index], links[index], image);
        }
        return result;
    }

    public String getSamsungAdblockGroupID() {
        return loadString(SAMSUNG_ADBLOCK_GROUP_ID_TAG, "Samsung IAP Adblock group ID");
    }

    public String getSamsungAdblockItemID() {
        return loadString(SAMSUNG_ADBLOCK_ITEM_ID_TAG, "Samsung IAP Adblock item ID");
    }

    public String getSamsungAppsLink() {
        return loadString(SAMSUNG_APPS_LINK_TAG, "Samsung Apps link", "nolink");
    }

    public String getWindowsPhoneLink() {
        return loadString(WINDOWS_PHONE_LINK_TAG, "Windows Phone link", "nolink");
    }

    /**
     * Only the presence of a string resource with this name counts; its value is never read.
     */
    public boolean isAmazonApp() {
        return mContext.getResources().getIdentifier(ISAMAZON, "string", mContext.getPackageName()) != 0;
    }

    public boolean isSamsungApp() {
        return mContext.getResources().getIdentifier(ISSAMSUNG, "string", mContext.getPackageName()) != 0;
    }

    /**
     * Messages are written only while debug is true, which it is until setDebug(false) is called.
     */
    public void logDebug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Loads the App4You arrays once at construction; any of them may be null when its resource is
     * missing, and their lengths are not compared.
     */
    private class App4UInitConf implements AppsForYouConfig {

        private String[] appNames;
        private String[] appDescrs;
        private String[] appLinks;
        private int[] iconIDs;

        public App4UInitConf() {
            appNames = loadStringArray(A4U_APPS_NAMES_TAG, "App4You Apps Names");
            appDescrs = loadStringArray(A4U_APPS_DESCS_TAG, "App4You Apps Descriptions");
            appLinks = loadStringArray(A4U_APPS_LINKS_TAG, "App4You Apps Links");
            String[] icons = loadStringArray(A4U_APPS_ICONS_TAG, "App4You Apps Icons files names");
            // iconIDs stays null when the icons array is missing, and holds 0 for any icon whose
            // drawable lookup throws.
            if (icons != null) {
                iconIDs = new int[icons.length];
                for (int i = 0; i < iconIDs.length; i++) {
                    iconIDs[i] = loadDrawableID(icons[i], "Apps4You App icon drawables");
                }
            }
        }

        @Override
        public String[] getAppsDescriptions() {
            return appDescrs;
        }

        @Override
        public int[] getAppsIconIDs() {
            return iconIDs;
        }

        @Override
        public String[] getAppsLinks() {
            return appLinks;
        }

        @Override
        public String[] getAppsNames() {
            return appNames;
        }

    }

    /**
     * Reads all billing ids once at construction; a missing resource leaves that value as "".
     */
    private class BillingConfiguration implements BillingConfig {

        private String rsa = "";
        private String adblock = "";
        private String premium = "";

        private String premiumPromo;

        public BillingConfiguration() {
            rsa = loadString(PUBLIC_KEY_TAG, "App Public Key for Billing");
            adblock = loadString(ADBLOCK_TAG, "Adblock id for Billing");
            premium = loadString(PREMIUM_TAG, "Premium id for Billing");
            premiumPromo = loadString(PREMIUM_PROMO_TAG, "Premium Promo id for Billing");
        }

        @Override
        public String getAdBlockSKU() {
            return adblock;
        }

        @Override
        public String getPremiumVersionPromoSKU() {
            return premiumPromo;
        }

        @Override
        public String getPremiumVersionSKU() {
            return premium;
        }

        @Override
        public String getPublicKey() {
            return rsa;
        }

    }

    /**
     * Fills countryCode from a public IP geolocation JSON service, leaving the "EN" fallback in
     * place on any failure.
     */
    private class CountryFromIP extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String code = new JSONParser().getJSONFromUrl("http://ip-api.com/json").getString("countryCode");
                // Codes shorter than two characters are ignored, so a bad response cannot clear
                // the fallback.
                if (code != null && code.length() > 1) {
                    countryCode = code;
                }
            } catch (Exception e) {

            }
            return null;
        }

    }

}
