/*
 * Shows a full-screen dialog that lists recommended apps, reports display and click events and
 * opens store links. show() opens the dialog and starts LoadAppsTask, whose background step builds
 * an AppListAdapter held in static fields. It picks ad unit ids from a saved preference list or
 * from AdUnitLoader, drops installed packages, and posts AddItemRunnables through the Handler so
 * rows are added on the thread that built the dialog. onPostExecute then reports displayed rows,
 * hides the loading view, attaches the adapter and makes the dialog cancelable. The static adapter
 * and config outlive each instance until clearCaches resets them, and subclasses supply
 * onDismissed, which the close button calls.
 */
package app.dialog;

import app.config.AnalyticsTracker;
import app.config.AppConfig;
import app.config.App4YouData;
import app.config.AppUtils;
import app.recommend.AdUnitLoader;
import app.recommend.AppRecord;
import app.recommend.RecommendedApp;
import com.dranotia.skitracker.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UInstallVerifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

abstract public class AppsDialog extends Dialog {
    private final String category = "Apps4You";
    private final String clickOtherEvent = "click_other";
    private final String clickOfflineEvent = "click_app_offline";
    private final String clickOnlineEvent = "click_app_online";
    private final String displayEvent = "display";
    /**
     * Bit tested against the "Feat" preference in isFeatureEnabled; with that preference's default
     * of 14 (binary 1110) this bit is clear, so the feature stays off unless the stored value is
     * odd.
     */
    private int featureMask = 1;
    private Activity activity;
    private SharedPreferences prefs;
    // -5 means the method has not been read from the preferences yet
    private int methodCache = -5;
    private Handler handler;
    private AnalyticsTracker tracker;
    /**
     * Set by every user-driven exit or click, so onStop can report a stop without one as a "button
     * home" event.
     */
    private boolean userClicked;
    /**
     * Shared by all instances: storeType picks which store the more-apps button opens, and
     * fromSavedList records whether the last load used the saved preference list, which decides
     * the method trackEvent reports.
     */
    private static byte storeType;
    private static AppListAdapter sharedAdapter;
    private static AppConfig sharedConfig;
    private static boolean fromSavedList;

    public AppsDialog(Activity activity) {
        // Full-screen with a transparent background, touches outside passed through and no
        // dimming, so the activity behind stays visible.
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        final Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apps_dialog);
        // Starts non-cancelable; showApps turns cancelling on only after the list is attached.
        setCancelable(false);
        // back, once the apps are shown, closes it as the close button does, without its action
        setOnCancelListener(dialog -> clearCaches());
        // Bound to the looper of the thread running the constructor; LoadAppsTask posts its
        // adapter additions here instead of changing the adapter on the background thread.
        handler = new Handler();
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppsDialog.this.dismiss();
                // Dismiss first, then the subclass callback, then the static reset, so the next
                // show reloads the config and starts with an empty list.
                AppsDialog.this.onDismissed();
                AppsDialog.clearCaches();
            }
        });
        findViewById(R.id.more_apps_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppUtils.isOnline(AppsDialog.this.getContext())) {
                    // Marked before the store opens, so the onStop that follows is not reported as
                    // a home press.
                    AppsDialog.this.userClicked = true;
                    if (AppsDialog.this.tracker != null) {
                        AppsDialog.this.tracker.trackEvent("Apps4You", "click_other", "OtherApps", 1L);
                    }
                    // storeType 1 opens a seller page as a new, top-cleared task; any other value
                    // runs a market search through a VIEW intent. Offline, nothing is tracked and
                    // a no-connection dialog is shown.
                    if (AppsDialog.storeType == 1) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppsDialog.this.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                        AppsDialog.this.getContext().startActivity(intent);
                    }
                } else {
                    AppUtils.showNoConnectionDialog(AppsDialog.this.activity);
                }
            }
        });
    }

    /**
     * Called by the close button and the cancel listener; afterwards sharedAdapter is null, so the
     * next load keeps no earlier rows, and sharedConfig is null, so the whole selection runs
     * again.
     */
    static void clearCaches() {
        resetSharedState();
    }

    private static void resetSharedState() {
        sharedAdapter = null;
        sharedConfig = null;
    }

    /**
     * Fetched once per instance and reused on later calls.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences preferences = prefs;
        if (preferences == null) {
            preferences = AppUtils.getPreferences(getContext());
            prefs = preferences;
        }
        return preferences;
    }

    /**
     * Read once per instance; a stored -1 (also the default) marks no method, which makes
     * trackEvent skip.
     */
    private int getMethod() {
        if (methodCache == -5) {
            methodCache = getPrefs().getInt("APPSFORYOUMETHOD", -1);
        }
        return methodCache;
    }

    /**
     * True only when every bit of featureMask is set in the stored value.
     */
    private boolean isFeatureEnabled() {
        int features = getPrefs().getInt("Feat", 14);
        return (features & featureMask) == featureMask;
    }

    /**
     * Reports only when the feature is on and a method is stored. Both the tracker and the action
     * report get method when fromSavedList is true and 11 otherwise; for example, stored method 3
     * with the fallback list reports 11 to both. The action report is written even when no tracker
     * exists.
     */
    private void trackEvent(int method, String action, String label) {
        if ((isFeatureEnabled()) && (getMethod() >= 0)) {
            if (tracker != null) {
                int reportedMethod = 11;
                AnalyticsTracker analyticsTracker = tracker;
                if (fromSavedList) {
                    reportedMethod = method;
                }
                analyticsTracker.trackRecommendation(reportedMethod, action, label, 1L);
            }
            if (!fromSavedList) {
                method = 11;
            }
            AdUnitLoader.insertActionReport(getContext(), method, action, label);
        }
    }

    /**
     * userClicked is set only when a tracker exists; the super call cancels only once showApps has
     * made the dialog cancelable.
     */
    public void onBackPressed() {
        if (tracker != null) {
            userClicked = true;
            tracker.trackEvent("Apps4You", "click_other", "button back", 1L);
        }
        super.onBackPressed();
    }

    /**
     * The power key counts as a user exit so onStop does not report it as home; the key still goes
     * on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            if (tracker != null) {
                tracker.trackEvent("Apps4You", "click_other", "button power", 1L);
            }
            userClicked = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A stop that no click, back or power press came before is reported as a home press.
     */
    protected void onStop() {
        if (!userClicked) {
            AnalyticsTracker analyticsTracker = tracker;
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent("Apps4You", "click_other", "button home", 1L);
            }
        }
        super.onStop();
    }

    abstract public void onDismissed();

    /**
     * The tracker is fetched after the task starts; when show runs on the main thread,
     * onPostExecute cannot run before this assignment, so showApps sees it.
     */
    public void show() {
        super.show();
        new LoadAppsTask().execute(new Void[0]);
        if (AppUtils.isAnalyticsEnabled(getContext(), true)) {
            tracker = AnalyticsTracker.getInstance(getContext());
        }
    }

    /**
     * Holds RecommendedApp rows in a LinkedList; every addition notifies the list view at once.
     */
    private class AppListAdapter extends BaseAdapter {
        private LinkedList items = new LinkedList();

        AppListAdapter() {

        }

        void addItem(RecommendedApp app) {
            items.add(app);
            notifyDataSetChanged();
        }

        void addItemFields(String title, String subtitle, String downloadUrl, int iconResId) {
            items.add(new RecommendedApp(title, subtitle, downloadUrl, iconResId));
            notifyDataSetChanged();
        }

        public RecommendedApp getItem(int position) {
            if (items != null)
                return (RecommendedApp) items.get(position);
            return null;
        }

        public int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        public long getItemId(int position) {
            if (items != null)
                return position;
            return -1L;
        }

        /**
         * New rows get a ViewHolder that is stored as the tag at the end; recycled rows reuse it.
         * A downloaded bitmap wins over the icon resource id, and the click listener is replaced
         * on every bind so a recycled row opens its current app.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.item_title);
                holder.subtitleView = convertView.findViewById(R.id.item_subtitle);
                holder.iconView = convertView.findViewById(R.id.item_icon);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendedApp app = getItem(position);
            Bitmap bitmap = app.icon;
            if (bitmap != null) {
                holder.iconView.setImageBitmap(bitmap);
            } else {
                holder.iconView.setImageResource(app.iconResId);
            }
            holder.titleView.setText(app.title);
            holder.subtitleView.setText(app.subtitle);
            convertView.setTag(holder);
            convertView.setOnClickListener(new AppClickListener(app));
            return convertView;
        }
    }

    /**
     * The config arrays are filled in loadApps and back the fallback rows.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private int currentAppId;
        String language;
        private String titles[];
        private String subtitles[];
        private String urls[];
        private int iconIds[];

        LoadAppsTask() {
        }

        /**
         * Maps ids to package names, removes names matching an installed package and maps the rest
         * back to ids. It returns null when there are no names or none remain, and the input
         * unchanged on any exception; for example, ids for packages a and b with b installed give
         * just the id of a.
         */
        private int[] filterInstalled(int[] adUnitsIds) {
            ArrayList unitsToCheck = AdUnitLoader.getPackageNames(getContext(), adUnitsIds);
            if (unitsToCheck.isEmpty()) {
                return null;
            }
            try {
                List applications = AppUtils.getInstalledApplications(getContext(), PackageManager.GET_META_DATA);
                Iterator iterator = applications.iterator();
                while (iterator.hasNext()) {
                    ApplicationInfo info = (ApplicationInfo) iterator.next();
                    for (int j = 0; j < unitsToCheck.size(); j++) {
                        if (((String) unitsToCheck.get(j)).equals(info.packageName))
                            unitsToCheck.remove(j);
                    }
                }
                if (unitsToCheck.isEmpty()) {
                    return null;
                }
                int[] result = new int[unitsToCheck.size()];
                for (int i = 0; i < unitsToCheck.size(); i++) {
                    result[i] = AdUnitLoader.getAppIdByPackage(getContext(), (String) unitsToCheck.get(i));
                }
                return result;
            } catch (Exception e) {
                return adUnitsIds;
            }
        }

        protected Void loadApps(Void... params) {
            // The new adapter takes over the previous adapter's item list, so a reshown dialog
            // keeps its rows. Everything below runs only while sharedConfig is null: the first
            // load after clearCaches, or again if AppConfig.load returned null.
            AppListAdapter previous = sharedAdapter;
            sharedAdapter = new AppListAdapter();
            if (previous != null) {
                sharedAdapter.items = previous.items;
            }
            if (sharedConfig == null) {
                sharedConfig = AppConfig.load(getContext());
                currentAppId = AppRecord.getCurrentAppId(getContext());
                if (sharedConfig != null) {
                    App4YouData data = sharedConfig.getA4UData();
                    storeType = sharedConfig.getStoreType();
                    iconIds = data.getIconIds();
                    titles = data.getTitles();
                    subtitles = data.getSubtitles();
                    urls = data.getUrls();
                }
                // First two letters of the locale in upper case, e.g. "en_US" gives "EN".
                language = getContext().getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
                int adUnitsIds[] = null;
                // The saved list is used only with the feature on and a string longer than two
                // characters. fromSavedList is set first and reset below if parsing yields
                // nothing, in which case AdUnitLoader supplies the ids.
                if (isFeatureEnabled()) {
                    fromSavedList = true;
                    String list = getPrefs().getString("APPSFORYOULIST", "");
                    if (list.length() > 2) {
                        adUnitsIds = AppRecord.parseAppIdList(list, currentAppId);
                    }
                }
                if (adUnitsIds == null || adUnitsIds.length == 0) {
                    fromSavedList = false;
                    adUnitsIds = AdUnitLoader.getAppListIds(getContext(), currentAppId, language);
                }
                // hasAllPictures is checked on the ids before installed apps are filtered out, and
                // its result decides whether ad rows are used at all.
                boolean filterInstalled = false;
                if (adUnitsIds != null) {
                    filterInstalled = AdUnitLoader.hasAllPictures(getContext(), adUnitsIds);
                    adUnitsIds = filterInstalled(adUnitsIds);
                }
                if (filterInstalled && adUnitsIds != null && adUnitsIds.length > 0) {
                    // Two or more remaining ids show only the first two; for example, three ids
                    // give rows for ids[0] and ids[1]. Exactly one id shows it plus the first
                    // config entry, but only if the config list is present and non-empty,
                    // otherwise nothing is added.
                    if (adUnitsIds.length > 1) {
                        RecommendedApp app1 = AdUnitLoader.getAppDetails(getContext(), adUnitsIds[0], storeType, language);
                        RecommendedApp app2 = AdUnitLoader.getAppDetails(getContext(), adUnitsIds[1], storeType, language);
                        handler.post(new AddItemRunnable(app1, sharedAdapter));
                        handler.post(new AddItemRunnable(app2, sharedAdapter));
                    } else if (adUnitsIds.length == 1 && titles != null && subtitles != null && urls != null && iconIds != null && titles.length > 0) {
                        RecommendedApp app = AdUnitLoader.getAppDetails(getContext(), adUnitsIds[0], storeType, language);
                        handler.post(new AddItemRunnable(app, sharedAdapter));
                        handler.post(new AddItemRunnable(titles[0], subtitles[0], urls[0], iconIds[0], sharedAdapter));
                    }
                } else if (titles != null && subtitles != null && urls != null && iconIds != null) {
                    // Used when pictures are missing or no ids remain; subtitles, urls and iconIds
                    // must be at least as long as titles.
                    for (int i = 0; i < titles.length; i++) {
                        handler.post(new AddItemRunnable(titles[i], subtitles[i], urls[i], iconIds[i], sharedAdapter));
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. When the handler uses the main looper, the item posts were
         * queued before this call and have already run, so the loop sees every loaded row; only
         * enabled rows are counted as displayed.
         */
        protected void showApps(Void params) {
            if (tracker != null && sharedAdapter != null) {
                for (RecommendedApp app : (LinkedList<RecommendedApp>) sharedAdapter.items) {
                    if (app.enabled) {
                        trackEvent(getMethod(), "DISPLAY", app.resolveId() + "");
                        tracker.trackEvent("Apps4You", "display", app.resolveId() + "", 1L);
                    }
                }
            }
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            super.onPostExecute(params);
            ((ListView) findViewById(R.id.apps_list)).setAdapter(sharedAdapter);
            // Back now closes the dialog through the cancel listener, which clears the static
            // state.
            setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return loadApps(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }
    }

    /**
     * Adds either a ready RecommendedApp or one built from separate fields; which one depends on
     * whether item is null, and a null adapter makes it do nothing.
     */
    class AddItemRunnable implements Runnable {

        AppListAdapter adapter;
        RecommendedApp item;
        String title;
        String subtitle;
        String url;
        int iconResId;

        public AddItemRunnable(RecommendedApp item, AppListAdapter adapter) {
            this.item = item;
            this.adapter = adapter;
        }

        public AddItemRunnable(String title, String subtitle, String url, int iconResId, AppListAdapter adapter) {
            this.title = title;
            this.subtitle = subtitle;
            this.url = url;
            this.iconResId = iconResId;
            this.adapter = adapter;
        }

        public void run() {
            if (adapter != null) {
                if (item != null) {
                    adapter.addItem(item);
                } else {
                    adapter.addItemFields(title, subtitle, url, iconResId);
                }
            }
        }
    }

    /**
     * userClicked is set on every click. Online, the click is tracked, the app's url opens and an
     * install check is scheduled under its resolved id; offline, the offline click is tracked and
     * a no-connection dialog is shown. Action reports are written only when a tracker exists.
     */
    private class AppClickListener implements View.OnClickListener {
        private RecommendedApp item;

        AppClickListener(RecommendedApp app) {
            item = app;
        }

        public void onClick(View view) {
            userClicked = true;
            if (AppUtils.isOnline(getContext())) {
                if (tracker != null) {
                    trackEvent(getMethod(), "CLICK_WHEN_ONLINE", item.resolveId() + "");
                    tracker.trackEvent("Apps4You", "click_app_online", item.resolveId() + "", 1L);
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(item.url));
                getContext().startActivity(intent);
                A4UInstallVerifier.scheduleVerification(getContext(), item.resolveId(), "METHOD_A4U");
            } else {
                if (tracker != null) {
                    trackEvent(getMethod(), "CLICK_WHEN_OFFLINE", item.resolveId() + "");
                    tracker.trackEvent("Apps4You", "click_app_offline", item.resolveId() + "", 1L);
                }
                AppUtils.showNoConnectionDialog(activity);
            }
        }
    }

    /**
     * Kept as each row's tag so recycled rows skip the view lookups.
     */
    private class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
    }
}
