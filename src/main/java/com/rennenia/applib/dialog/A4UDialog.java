/*
 * Shows a fullscreen pop-up that lists other apps and logs how the user leaves it. show() starts
 * AsyncAppsLoader, which on a background thread picks app IDs from the stored auto-recommendation
 * list or the local app database, drops apps already installed, and falls back to the lists in the
 * library config. Each entry is posted through the handler as an AddAppRunnable into the adapter.
 * When loading ends, the displayed apps are reported, the list is attached and the dialog becomes
 * cancelable. The adapter, config and data-source flag are static, so they outlive a single dialog
 * until the close button calls clear().
 */
package com.rennenia.applib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.App4You;
import com.rennenia.applib.a4u.AppDescription;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.Settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pop up with information about other apps.
 */

public class A4UDialog extends Dialog {
    /**
     * Created in the constructor, so posted runnables run on the looper of the thread that built
     * the dialog.
     */
    private Handler handler;

    /**
     * Caches a row's child views; it is stored as the row's tag so recycled rows skip the lookups.
     */
    private class ViewHolder {
	ImageView img;
	TextView title, desc;
    }

    /**
     * Adds one entry to the adapter when run. It carries either a ready App4You or the four raw
     * fields, and run uses the App4You when one is set.
     */
    class AddAppRunnable implements Runnable {
	App4You app;
	String appName;
	String appDescr;
	String appLink;
	int icon;
	AsyncAppsAdapter op;

	public AddAppRunnable(App4You app, AsyncAppsAdapter op) {
	    this.app = app;
	    this.op = op;
	}

	public AddAppRunnable(String appName, String appDescr, String appLink,
		int icon, AsyncAppsAdapter op) {
	    this.appName = appName;
	    this.appDescr = appDescr;
	    this.appLink = appLink;
	    this.icon = icon;
	    this.op = op;
	}

	public void run() {
	    if (op != null) {
		if (app != null) {
		    op.addItem(app);
		} else
		    op.addItem(appName, appDescr, appLink, icon);
	    }
	}
    }

    /**
     * The items list may be handed over from the previous adapter; see doInBackground.
     */
    private class AsyncAppsAdapter extends BaseAdapter {
	private LinkedList<App4You> items = new LinkedList<App4You>();

	void addItem(App4You item) {
	    items.add(item);
	    notifyDataSetChanged();
	}

	void addItem(String appName, String appDescr, String appLink, int icon) {
	    items.add(new App4You(appName, appDescr, appLink, icon));
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return items != null ? items.size() : 0;
	}

	@Override
	public App4You getItem(int position) {
	    return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return items != null ? position : -1;
	}

	/**
	 * A downloaded bitmap icon takes precedence over the resource id.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
		convertView = getLayoutInflater().inflate(
			R.layout.applib_free_apps_list_element, parent, false);
		holder = new ViewHolder();
		holder.title = (TextView) convertView
			.findViewById(R.id.applib_free_apps_appname1);
		holder.desc = (TextView) convertView
			.findViewById(R.id.applib_free_apps_desc1);
		holder.img = (ImageView) convertView
			.findViewById(R.id.applib_free_apps_img1);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    App4You item = getItem(position);
	    if (item.icon != null)
		holder.img.setImageBitmap(item.icon);
	    else
		holder.img.setImageResource(item.imageID);
	    holder.title.setText(item.appName);
	    holder.desc.setText(item.appDescr);
	    convertView.setTag(holder);
	    // The listener is replaced on every bind because a recycled row may show a different app.
	    convertView.setOnClickListener(new ItemClick(item));
	    return convertView;
	}
    }

    /**
     * Opens the app's link when online and shows the offline alert otherwise; both paths are
     * reported only when a tracker exists.
     */
    private class ItemClick implements View.OnClickListener {
	private App4You app;

	ItemClick(App4You app) {
	    this.app = app;
	}

	@Override
	public void onClick(View v) {
	    keyClicked = true;
	    if (Settings.isOnline(getContext())) {
		if (tracker != null) {
		    report(getRecomMethod(), "CLICK_WHEN_ONLINE", ""
			    + app.getPackageFromLink());
		    tracker.send(ANALITICS_A4U_CATHEGORY,
			    ANALITICS_A4U_CLICK_APP_ONLINE_ACTION, ""
				    + app.getPackageFromLink(), 1);
		}
		Intent actionIntent = new Intent("android.intent.action.VIEW");
		actionIntent.setData(Uri.parse(app.appLink));

		getContext().startActivity(actionIntent);
		A4UInstallVerifier.checkInstalled(getContext(),
			app.getPackageFromLink(), "METHOD_A4U");
	    } else {
		if (tracker != null) {
		    report(getRecomMethod(), "CLICK_WHEN_OFFLINE", ""
			    + app.getPackageFromLink());
		    tracker.send(ANALITICS_A4U_CATHEGORY,
			    ANALITICS_A4U_CLICK_APP_OFFLINE_ACTION, ""
				    + app.getPackageFromLink(), 1);
		}
		Settings.showAlertOffline(mActivity);
	    }
	}
    }

    private AppLibTracker tracker;
    private final String ANALITICS_A4U_CATHEGORY = "Apps4You";
    private final String ANALITICS_A4U_DISPLAY_ACTION = "display";
    private final String ANALITICS_A4U_CLICK_APP_ONLINE_ACTION = "click_app_online";
    private final String ANALITICS_A4U_CLICK_APP_OFFLINE_ACTION = "click_app_offline";
    private final String ANALITICS_A4U_CLICK_OTHER_ACTION = "click_other";
    private SharedPreferences prefs;
    /**
     * Bit mask tested against the Feat preference in isAutoRecomEnabled.
     */
    private int FEATURE_AUTO_RECOM_ID = 1;
    /**
     * The value -5 marks the method as not read yet; getRecomMethod replaces it from preferences
     * on first use.
     */
    private int recomendation_method = -5;

    /**
     * Set by any explicit click or key exit, so that onStop can treat a stop without one as
     * leaving through the home key.
     */
    private boolean keyClicked;
    private Activity mActivity;

    public A4UDialog(Activity mActivity) {
	super(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
	this.mActivity = mActivity;
	Window window = getWindow();
	// The background is transparent with no dimming, and FLAG_NOT_TOUCH_MODAL lets touches outside
	// the dialog reach the windows behind it.
	window.setBackgroundDrawable(new ColorDrawable(0));
	window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_a4u);
	// The dialog stays non-cancelable until loading finishes; onPostExecute turns this back on.
	setCancelable(false);
	handler = new Handler();

	findViewById(R.id.applib_alert_close_button).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// clear() drops the static adapter and config so that the next show reloads the list
			// from scratch.
			dismiss();
			onCloseButton();
			clear();

		    }
		});

	findViewById(R.id.alert_applib_exa_label2).setOnClickListener(
		new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if (Settings.isOnline(getContext())) {
			    keyClicked = true;
			    if (tracker != null)
				tracker.send(ANALITICS_A4U_CATHEGORY,
					ANALITICS_A4U_CLICK_OTHER_ACTION,
					"OtherApps", 1);
			    // App type 1, read from config during loading, opens a seller page in another
			    // store in a fresh task; any other type opens a publisher search in the market
			    // app.
			    if (free_apps_app_type == 1) {
				Intent refresh = new Intent();
				refresh.setData(Uri
					.parse("samsungapps://SellerDetail/SELLER_ID"));
				refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(refresh);
			    } else {
				Intent myIntent2 = new Intent(Intent.ACTION_VIEW);
				myIntent2.setData(Uri
					.parse("market://search?q=pub:Sample+Publisher"));

				getContext().startActivity(myIntent2);
			    }
			} else
			    Settings.showAlertOffline(mActivity);
		    }
		});
    }

    /**
     * Resets the shared state that makes AsyncAppsLoader skip loading.
     */
    private static void clear() {
	adapter = null;
	config = null;
    }

    /**
     * callback for dismiss button
     */
    public void onCloseButton() {

    }

    private SharedPreferences getPrefs() {
	if (prefs == null)
	    prefs = Settings.getPrefs(getContext());
	return prefs;
    }

    /**
     * Read once from APPSFORYOUMETHOD, with -1 when unset; report treats any negative value as no
     * automatic method.
     */
    private int getRecomMethod() {
	if (recomendation_method == -5)
	    recomendation_method = getPrefs().getInt("APPSFORYOUMETHOD",
		    -1);
	return recomendation_method;
    }

    /**
     * Static, so values loaded once survive dismissal and are reused by the next dialog until
     * clear() runs.
     */
    private static byte free_apps_app_type;
    private static AsyncAppsAdapter adapter;
    private static AppLibConfig config;

    private boolean isAutoRecomEnabled() {
	// With the default 14, 14 & 1 is 0, so auto recommendation is off unless the stored flags set
	// bit 0.
	return (getPrefs().getInt("Feat", 14) & FEATURE_AUTO_RECOM_ID) == FEATURE_AUTO_RECOM_ID;
    }

    private class AsyncAppsLoader extends AsyncTask<Void, Void, Void> {

	private int appID;
	private int[] free_apps_icns;
	private String[] free_apps_titls;
	private String[] free_apps_descr;
	private String[] free_apps_links;
	String prefLang;

	/**
	 * Maps IDs to packages, removes packages that are already installed, and maps the rest back to
	 * IDs. Returns null when no package is known or all are installed; if the installed-package
	 * lookup throws, the input IDs are returned unfiltered.
	 */
	private int[] checkAppsList(int[] data) {
	    int[] ret = null;
	    ArrayList<String> apps = A4UDatabase.getAppsPackages(getContext(),
		    data);
	    if (!apps.isEmpty()) {
		try {
		    List<ApplicationInfo> installed = Settings
			    .getInstalledPackages(getContext(),
				    PackageManager.GET_META_DATA);

		    for (ApplicationInfo i : installed) {
			for (int index = 0; index < apps.size(); index++) {
			    if (apps.get(index).equals(i.packageName)) {
				apps.remove(index);
			    }
			}
		    }
		    if (!apps.isEmpty()) {
			ret = new int[apps.size()];
			for (int index = 0; index < apps.size(); index++) {
			    ret[index] = A4UDatabase.getAppIdFromPackage(
				    getContext(), apps.get(index));
			}
		    }
		} catch (Exception e) {
		    ret = data;
		}
	    }
	    return ret;
	}

	@Override
	protected Void doInBackground(Void... params) {
	    // A new adapter is made on each run but keeps the old item list, so a reopened dialog
	    // shows what was loaded before.
	    AsyncAppsAdapter previous = adapter;
	    adapter = new AsyncAppsAdapter();
	    if (previous != null)
		adapter.items = previous.items;
	    // Loading happens only while config is null, that is, on the first show or after clear().
	    if (config == null) {
		config = AppLibConfig.getInstance(getContext());
		appID = AppDescription.getIdFromPackage(getContext());
		if (config != null) {
		    AppsForYouConfig conf = config.getAppsForYouConfig();
		    free_apps_app_type = config.getAppType();
		    free_apps_icns = conf.getAppsIconIDs();
		    free_apps_titls = conf.getAppsNames();
		    free_apps_descr = conf.getAppsDescriptions();
		    free_apps_links = conf.getAppsLinks();
		}
		// Two-letter upper-case language code; for example, locale en_US gives EN.
		prefLang = getContext().getResources().getConfiguration().locale
			.toString().substring(0, 2).toUpperCase();
		int appsData[] = null;

		if (isAutoRecomEnabled()) {
		    data_from_auto_recom = true;
		    String list = getPrefs().getString("APPSFORYOULIST", "");
		    // A list of two characters or fewer is treated as empty.
		    if (list.length() > 2) {
			appsData = AppDescription.getIDs(list, appID);
		    }
		}
		// Falls back to the database list for this app and language when auto recommendation is
		// off or yields nothing, and records that the data is not automatic.
		if (appsData == null || appsData.length == 0) {
		    data_from_auto_recom = false;
		    appsData = A4UDatabase.getApps4Ulist(getContext(), appID,
			    prefLang);
		}
		boolean availabeData = false;

		if (appsData != null) {
		    // Availability is checked on the full list before installed apps are filtered out.
		    availabeData = A4UDatabase.isAppsDataAvailable(
			    getContext(), appsData);
		    appsData = checkAppsList(appsData);
		}

		// With no usable recommendations, every app from the config lists is shown, indexed by the
		// titles array.
		if (!availabeData || appsData == null || appsData.length <= 0) {
		    if (free_apps_titls != null && free_apps_descr != null
			    && free_apps_links != null
			    && free_apps_icns != null) {
			for (int i = 0; i < free_apps_titls.length; i++) {
			    handler.post(new AddAppRunnable(free_apps_titls[i],
				    free_apps_descr[i], free_apps_links[i],
				    free_apps_icns[i], adapter));
			}
		    }
		} else {
		    // Shows at most two recommended apps. A single one is paired with the first config
		    // entry, and if the config lists are missing, nothing is added.
		    if (appsData.length > 1) {
			App4You app = A4UDatabase.getApp(getContext(),
				appsData[0], free_apps_app_type, prefLang);
			App4You app1 = A4UDatabase.getApp(getContext(),
				appsData[1], free_apps_app_type, prefLang);
			handler.post(new AddAppRunnable(app, adapter));
			handler.post(new AddAppRunnable(app1, adapter));
		    } else if (appsData.length == 1 && free_apps_titls != null
			    && free_apps_descr != null
			    && free_apps_links != null
			    && free_apps_icns != null
			    && free_apps_titls.length > 0) {
			App4You app = A4UDatabase.getApp(getContext(),
				appsData[0], free_apps_app_type, prefLang);
			handler.post(new AddAppRunnable(app, adapter));
			handler.post(new AddAppRunnable(free_apps_titls[0],
				free_apps_descr[0], free_apps_links[0],
				free_apps_icns[0], adapter));
		    }
		}

	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    
	    // Each item whose progress flag is false is reported once as displayed.
	    if (tracker != null && adapter != null) {
		for (App4You app : adapter.items) {
		    if (!app.progress) {
			report(getRecomMethod(), "DISPLAY", ""
				+ app.getPackageFromLink());
			tracker.send(ANALITICS_A4U_CATHEGORY,
				ANALITICS_A4U_DISPLAY_ACTION,
				"" + app.getPackageFromLink(), 1);
		    }
		}
	    }
	    findViewById(R.id.applib_free_apps_progres).setVisibility(
		    View.GONE);
	    super.onPostExecute(result);
	    ((ListView) findViewById(R.id.applib_free_apps_list_view))
		    .setAdapter(adapter);
	    setCancelable(true);
	}

    }

    /**
     * Reports only when auto recommendation is on and a method of 0 or more is stored. Data loaded
     * from the database is tagged as method 11 instead of the stored method, both in the tracker
     * and in the local report.
     */
    private void report(int method, String action, String packageName) {
	if (isAutoRecomEnabled()) {
	    if (getRecomMethod() >= 0) {//jakaś automatyczna metoda włączona
		if (tracker != null) {
		    tracker.sendRecom(data_from_auto_recom ? method
			    : 11, action,
			    packageName, 1);
		}
		A4UDatabase.report(getContext(),
			!data_from_auto_recom ? 11
				: method, action, packageName);
	    }
	}

    }

    /**
     * Set during loading and read by report; being static, it reflects the last load made by any
     * dialog.
     */
    private static boolean data_from_auto_recom;

    @Override
    public void show() {
	super.show();
	// The tracker is assigned after the loader starts and only when analytics are on, so every use
	// checks it for null.
	new AsyncAppsLoader().execute();
	if (Settings.isAnalyticsOn(getContext(), true))
	    tracker = AppLibTracker.getInstance(getContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The power key counts as an explicit exit for the onStop check.
	if (keyCode == KeyEvent.KEYCODE_POWER) {

	    if (tracker != null)
		tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION,
			"button power", 1);
	    keyClicked = true;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
	// keyClicked is set here only when a tracker exists, because onStop reads it only when a
	// tracker exists.
	if (tracker != null) {
	    keyClicked = true;
	    tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION,
		    "button back", 1);
	}
	super.onBackPressed();
    }

    @Override
    protected void onStop() {
	// A stop with no recorded click or key is logged as the home button.
	if (!keyClicked && tracker != null)
	    tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION,
		    "button home", 1);
	super.onStop();
    }

}
