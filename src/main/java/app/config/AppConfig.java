package app.config;

import android.content.Context;

import app.recommend.AdRecord;
import app.recommend.AdUnitLoader;
import app.resources.AdType;

/**
 * The app's configuration for the base activity: store, links, ad units and product ids.
 * Values come from the app's "applib_*" resources; ad units synced from the server win
 * over the built-in ones.
 */
public class AppConfig {
    public static final byte STORE_GOOGLE = 0;
    public static final byte STORE_SAMSUNG = 1;
    public static final byte STORE_AMAZON = 2;

    private static final String ADMOB_UNIT_PATTERN = "ca\\-app\\-pub\\-\\d{16}\\/\\d{10}";
    private static final long DEFAULT_TIMEOUT = 10 * 1000;

    private static AppConfig instance;

    private final Context context;
    private final byte storeType;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext();
        if (getBool("applib_is_samsung_app")) {
            storeType = STORE_SAMSUNG;
        } else if (getBool("applib_is_amazon_app")) {
            storeType = STORE_AMAZON;
        } else {
            storeType = STORE_GOOGLE;
        }
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    public static AppConfig load(Context context) {
        return getInstance(context);
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private String getString(String name, String defaultValue) {
        int id = getId(name, "string");
        return id == 0 ? defaultValue : context.getString(id);
    }

    private String[] getStringArray(String name) {
        int id = getId(name, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    private boolean getBool(String name) {
        int id = getId(name, "bool");
        return id != 0 && context.getResources().getBoolean(id);
    }

    public byte getStoreType() {
        return storeType;
    }

    public byte getAdNetwork() {
        return storeType;
    }

    public int getAppIconRes() {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : AdType.appIcon;
    }

    public int getAdPlaceholderRes() {
        return AdType.adPlaceholder;
    }

    private AdRecord pickUnit(AdRecord[] synced, String defaultResName, String type) {
        if (synced != null) {
            for (AdRecord unit : synced) {
                if ("AM".equals(unit.provider) && unit.pubId != null && unit.pubId.matches(ADMOB_UNIT_PATTERN)) {
                    return unit;
                }
            }
        }
        return new AdRecord("AM", type, getString(defaultResName, ""), DEFAULT_TIMEOUT);
    }

    public AdRecord getBannerUnit() {
        AdRecord[] synced = null;
        try {
            synced = AdUnitLoader.getBannerAds(context);
        } catch (RuntimeException ignored) {
        }
        return pickUnit(synced, "admob_banner_unit_id", "BN");
    }

    public AdRecord getInterstitialUnit() {
        AdRecord[] synced = null;
        try {
            synced = AdUnitLoader.getInterstitialAds(context);
        } catch (RuntimeException ignored) {
        }
        return pickUnit(synced, "applib_interstitial_id", "IN");
    }

    public BillingConfig getBillingSkus() {
        return new BillingConfig(getString("applib_app_adblock", ""), getString("applib_app_premium", ""),
                getString("applib_app_premium_promo", ""));
    }

    public App4YouData getA4UData() {
        String[] icons = getStringArray("applib_app4u_icons");
        int[] iconIds = null;
        if (icons != null) {
            iconIds = new int[icons.length];
            for (int i = 0; i < icons.length; i++) {
                iconIds[i] = getId(icons[i], "drawable");
            }
        }
        return new App4YouData(getStringArray("applib_app4u_names"), getStringArray("applib_app4u_descs"),
                getStringArray("applib_app4u_links"), iconIds);
    }

    public String getStoreUrl() {
        switch (storeType) {
            case STORE_SAMSUNG:
                return getString("applib_samsung_apps_link", "samsungapps://ProductDetail/" + context.getPackageName());
            case STORE_AMAZON:
                return getString("applib_appstore_link", "amzn://apps/android?p=" + context.getPackageName());
            default:
                return getString("applib_google_play_link", "market://details?id=" + context.getPackageName());
        }
    }

    public String getMarketUrl() {
        return getString("applib_app_market_link", "nolink");
    }

    public String getPromoUrl() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public String getShareLink() {
        return getPromoUrl();
    }

    public String getContactUrl() {
        return getString("applib_contact_link", "nolink");
    }

    public String getSupportEmail() {
        return getString("applib_developer_email", "help@studio.example");
    }

    public String getBrandName() {
        return getString("applib_brand_name", "Studio");
    }

    public String getAppTitle() {
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes != 0 ? context.getString(labelRes) : context.getPackageName();
    }
}
