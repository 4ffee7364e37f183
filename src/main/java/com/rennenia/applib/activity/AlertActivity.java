/*
 * An Android activity that shows one of several full-screen prompts, chosen by the byte "TYPE"
 * extra: rate-the-app, ad-block purchase, Play services install or update, two share-target
 * pickers, a survey, a wireless-settings prompt, or a recommended-apps list. onCreate sets the
 * shared alert layout, reads the type, and showScreen fills the content container and wires the
 * button listeners; an unknown type finishes at once. For the app list, AppListAdapter starts with
 * a placeholder loading row. LoadAppsTask then chooses app ids off the UI thread and posts
 * UiUpdateRunnable instances that insert rows ahead of that placeholder, and its post-execute step
 * removes the placeholder and logs displays. The stopSoundOnLeave flag is set in onCreate and
 * cleared by several dismiss paths, and it decides whether the lifecycle callbacks stop sound;
 * clickedThrough, reset in onResume, separates tracked exits from an inferred home press in
 * onStop.
 */
package com.rennenia.applib.activity;

import app.resources.AdType;
import app.resources.IdRes;
import app.resources.AppResourceIds;

import app.recommend.AppRecord;
import app.recommend.AdUnitLoader;
import app.recommend.RecommendedApp;

import app.billing.BillingManager;

import app.config.AnalyticsTracker;
import app.config.AppUtils;

import ads.banner.ConfigurationTracker;

import app.resources.LayoutRes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UInstallVerifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AlertActivity extends Activity {

	/**
	 * Loaded lazily by getPreferences on first use and reused afterwards.
	 */
	private SharedPreferences preferences;
	/**
	 * Bit mask tested against the "Feat" preference in isFeatureEnabled. With mask 1 and the
	 * default 14 (binary 1110), 14 & 1 = 0, so the feature is off unless the stored value has its
	 * low bit set.
	 */
	private int featureMask = 1;
	/**
	 * Screen type read from the "TYPE" extra. 10 turns on back, power and home tracking, and 8 and
	 * 5 skip notifyScreen in onDestroy.
	 */
	private byte screenType;
	/**
	 * -5 means "not read yet"; getAppsForYouMethod replaces it with the stored value (default -1),
	 * and a negative result makes logEvent return without reporting.
	 */
	private int appsForYouMethod = -5;
	/**
	 * When true, onPause, onStop, onDestroy and focus loss call AppUtils.stopSound; buttons that
	 * set it false leave the sound playing when the screen closes.
	 */
	private boolean stopSoundOnLeave;
	private RelativeLayout contentLayout;
	private AnalyticsTracker tracker;
	/**
	 * Marks that the user left the app list through a tracked action (item click, other-apps,
	 * close, back or power), so onStop does not also report a home press.
	 */
	private boolean clickedThrough;
	/**
	 * Read from EXTRA_FINISH_AFTER with default true; decides whether dismissing broadcasts
	 * FINISH_REQUEST and whether sound is stopped on leaving.
	 */
	private boolean finishAfter;
	/**
	 * Parallel bundled-app arrays from the intent extras, indexed together; LoadAppsTask loops
	 * over freeAppTitles.length, so the other three arrays need at least that many elements.
	 */
	private int[] freeAppIcons;
	private String[] freeAppTitles;
	private String[] freeAppDescriptions;
	private String[] freeAppLinks;
	private int appsForYouId;
	/**
	 * True when the ids came from the stored APPSFORYOULIST preference; when false, logEvent
	 * reports method 11 instead of the stored method.
	 */
	private boolean remoteList;

	/**
	 * List model whose last element is the shared loadingEntry until removeLoading runs; the
	 * placeholder is marked by enabled = true, which getView uses to choose the loading row over
	 * an app row.
	 */
	class AppListAdapter extends BaseAdapter {
		private RecommendedApp loadingEntry = new RecommendedApp();
		private LinkedList entries = new LinkedList();
		private View loadingView;

		public AppListAdapter() {
			entries.add(loadingEntry);
			loadingEntry.enabled = true;
		}

		/**
		 * Builds an entry from raw fields, used for bundled apps. The placeholder is popped, the
		 * entry appended, and the placeholder put back, e.g. [A, loading] becomes [A, B, loading].
		 */
		public void appendEntry(String title, String subtitle, String url, int iconResId) {
			entries.removeLast();
			RecommendedApp appEntry = new RecommendedApp(title, subtitle, url, iconResId);
			entries.addLast(appEntry);
			entries.addLast(loadingEntry);
			this.notifyDataSetChanged();
		}

		/**
		 * Drops the trailing placeholder once loading ends, leaving only app rows.
		 */
		public void removeLoading() {
			entries.removeLast();
			this.notifyDataSetChanged();
		}

		/**
		 * Same insert-before-placeholder step as appendEntry, for an entry already built by
		 * AdUnitLoader.
		 */
		public void replaceLoading(RecommendedApp appEntry) {
			entries.removeLast();
			entries.addLast(appEntry);
			entries.addLast(loadingEntry);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// entries is set when the adapter is built, so the null branches are only defensive.
			return entries != null ? entries.size() : 0;
		}

		@Override
		public RecommendedApp getItem(int position) {
			return entries != null ? (RecommendedApp) entries.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return entries != null ? position : -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The adapter is captured so click listeners read the entry from entries at click
			// time, using the position bound when the row was built.
			final AppListAdapter adapter = this;
			RecommendedApp app = getItem(position);
			// A row is inflated on every call and convertView is replaced, because placeholder and
			// app rows use different layouts.
			if (app.enabled) {
				convertView = getLayoutInflater().inflate(LayoutRes.layoutLoadingItem, parent, false);
				loadingView = convertView;
			} else {
				convertView = getLayoutInflater().inflate(LayoutRes.layoutAppItem, parent, false);
				TextView title = (TextView) convertView.findViewById(IdRes.itemTitle);
				title.setText(app.title);
				TextView subtitle = (TextView) convertView.findViewById(IdRes.itemSubtitle);
				subtitle.setText(app.subtitle);
				// A loaded bitmap is preferred; otherwise the bundled resource id is shown. Both
				// branches attach the same click behaviour.
				if (app.icon != null) {
					ImageView imageView = (ImageView) convertView.findViewById(IdRes.itemIcon);
					imageView.setImageBitmap(app.icon);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Online: reports CLICK_WHEN_ONLINE through logEvent and the tracker
							// with the entry's resolved id, sets clickedThrough so onStop does not
							// count a home press, opens the entry url with ACTION_VIEW, and
							// schedules an install check tagged "METHOD_A4U". Offline: reports the
							// offline click and only shows the connection dialog.
							if (AppUtils.isOnline(AlertActivity.this)) {
								if (tracker != null) {
									logEvent(getAppsForYouMethod(), "CLICK_WHEN_ONLINE", ""
											+ ((RecommendedApp) adapter.entries.get(position)).resolveId());
									tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_ONLINE, "" + ((RecommendedApp) adapter.entries.get(position)).resolveId(), 1);
								}
								clickedThrough = true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(((RecommendedApp) adapter.entries.get(position)).url));
								startActivity(intent);
								A4UInstallVerifier.scheduleVerification(AlertActivity.this, ((RecommendedApp) adapter.entries.get(position)).resolveId(), "METHOD_A4U");
							} else {
								if (tracker != null) {
									logEvent(getAppsForYouMethod(), "CLICK_WHEN_OFFLINE", ""
											+ ((RecommendedApp) adapter.entries.get(position)).resolveId());
									tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OFFLINE, "" + ((RecommendedApp) adapter.entries.get(position)).resolveId(), 1);
								}
								AppUtils.showConnectionDialog(AlertActivity.this);
							}
						}
					});
				} else {
					ImageView imageView = (ImageView) convertView.findViewById(IdRes.itemIcon);
					imageView.setImageResource(app.iconResId);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same handler as the bitmap branch, for rows whose icon is a resource
							// id.
							if (AppUtils.isOnline(AlertActivity.this)) {
								if (tracker != null) {
									logEvent(getAppsForYouMethod(), "CLICK_WHEN_ONLINE", ""
											+ ((RecommendedApp) adapter.entries.get(position)).resolveId());
									tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_ONLINE, "" + ((RecommendedApp) adapter.entries.get(position)).resolveId(), 1);
								}
								clickedThrough = true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(((RecommendedApp) adapter.entries.get(position)).url));
								startActivity(intent);
								A4UInstallVerifier.scheduleVerification(AlertActivity.this, ((RecommendedApp) adapter.entries.get(position)).resolveId(), "METHOD_A4U");
							} else {
								if (tracker != null) {
									logEvent(getAppsForYouMethod(), "CLICK_WHEN_OFFLINE", ""
											+ ((RecommendedApp) adapter.entries.get(position)).resolveId());
									tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OFFLINE, "" + ((RecommendedApp) adapter.entries.get(position)).resolveId(), 1);
								}
								AppUtils.showConnectionDialog(AlertActivity.this);
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Fills an AppListAdapter from a background thread: doInBackground delegates to
	 * loadInBackground and onPostExecute delegates to publishResults.
	 */
	class LoadAppsTask extends AsyncTask<Void, RecommendedApp, Void> {
		AppListAdapter adapter;
		int partnerId;
		String countryCode;

		public LoadAppsTask(AppListAdapter adapter, int partnerId) {
			this.adapter = adapter;
			this.partnerId = partnerId;
			Locale locale = getResources().getConfiguration().locale;
			// Runs in the constructor on the UI thread; the country code is the first two
			// characters of the locale string, upper-cased, e.g. "en_US" gives "EN".
			countryCode = locale.toString().substring(0, 2).toUpperCase();
		}

		/**
		 * Maps ids to package names, removes each name that contains an installed app's package
		 * name, and maps the survivors back to ids through getAppIdByPackage. Returns null when no
		 * names are known or every one is installed, and returns the input ids unchanged if any
		 * exception is thrown. E.g. ids {3, 7} with only the package of 3 installed give an array
		 * holding the id looked up for 7's package.
		 */
		private int[] filterInstalled(int[] ids) {
			ArrayList<String> packages = AdUnitLoader.getPackageNames(AlertActivity.this, ids);
			if (packages.isEmpty())
				return null;
			try {
				List<ApplicationInfo> installedApps = AppUtils.getInstalledApps(AlertActivity.this, PackageManager.GET_META_DATA);
				for (ApplicationInfo info : installedApps) {
					for (int i = 0; i < packages.size(); i++) {
						// contains is used rather than equals, so a stored name that includes the
						// installed package name as a substring also counts as installed.
						if (packages.get(i).contains(info.packageName)) {
							packages.remove(i);
						}
					}
				}
				if (packages.isEmpty())
					return null;
				int[] filtered = new int[packages.size()];
				for (int i = 0; i < packages.size(); i++) {
					filtered[i] = AdUnitLoader.getAppIdByPackage(AlertActivity.this, packages.get(i));
				}
				return filtered;
			} catch (Exception e) {
				return ids;
			}
		}

		/**
		 * Id source: the stored remote list when the feature bit is on and the string is longer
		 * than two characters, otherwise AdUnitLoader's list for this partner and country.
		 * remoteList records which source was used for later event logging.
		 */
		protected Void loadInBackground(Void... params) {
			int[] ids = null;
			if (isFeatureEnabled()) {
				remoteList = true;
				String appsForYouString = getPreferences().getString("APPSFORYOULIST", "");
				if (appsForYouString.length() > 2) {
					ids = AppRecord.parseAppIdList(appsForYouString, partnerId);
				}
			}
			if (ids == null || ids.length == 0) {
				remoteList = false;
				ids = AdUnitLoader.getAppListIds(AlertActivity.this, partnerId, countryCode);
			}
			// Set to the result of hasAllPictures; when false, the bundled apps are shown even if
			// uninstalled ids remain.
			boolean logUnits = false;
			if (ids != null) {
				logUnits = AdUnitLoader.hasAllPictures(AlertActivity.this, ids);
				ids = filterInstalled(ids);
			}
			if (!logUnits || ids == null || ids.length <= 0) {
				// Fallback shows every bundled app. Each insert is posted with runOnUiThread
				// because the adapter may only change on the UI thread, and posts run in the order
				// they are made.
				if (freeAppTitles != null && freeAppDescriptions != null && freeAppLinks != null && freeAppIcons != null) {
					for (int i = 0; i < freeAppTitles.length; i++) {
						AlertActivity.this
								.runOnUiThread((Runnable) (AlertActivity.this.new UiUpdateRunnable(freeAppTitles[i], freeAppDescriptions[i], freeAppLinks[i], freeAppIcons[i], adapter)));
					}
				}
			} else {
				// With two or more ids only the first two are shown; with exactly one, it is shown
				// followed by the first bundled app, and nothing is added when no bundled arrays
				// were supplied.
				if (ids.length > 1) {
					RecommendedApp entry = AdUnitLoader.getAppDetails(AlertActivity.this, ids[0], freeAppsType, countryCode);
					RecommendedApp entry2 = AdUnitLoader.getAppDetails(AlertActivity.this, ids[1], freeAppsType, countryCode);

					AlertActivity.this.runOnUiThread((Runnable) (AlertActivity.this.new UiUpdateRunnable(entry, adapter)));
					AlertActivity.this.runOnUiThread((Runnable) (AlertActivity.this.new UiUpdateRunnable(entry2, adapter)));

				} else if (ids.length == 1) {
					if (freeAppTitles != null && freeAppDescriptions != null && freeAppLinks != null && freeAppIcons != null && freeAppTitles.length > 0) {

						RecommendedApp freeApp = AdUnitLoader.getAppDetails(AlertActivity.this, ids[0], freeAppsType, countryCode);
						AlertActivity.this.runOnUiThread((Runnable) (AlertActivity.this.new UiUpdateRunnable(freeApp, adapter)));
						AlertActivity.this.runOnUiThread((Runnable) (AlertActivity.this.new UiUpdateRunnable(freeAppTitles[0], freeAppDescriptions[0], freeAppLinks[0], freeAppIcons[0],
								adapter)));
					}

				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the background work. Inserts posted earlier with
		 * runOnUiThread are queued ahead of it on the main thread, so they are in the list when
		 * the placeholder is removed and each real row is logged as DISPLAY.
		 */
		protected void publishResults(Void result) {
			adapter.removeLoading();
			if (tracker != null) {
				for (RecommendedApp app : (LinkedList<RecommendedApp>) adapter.entries) {
					if (!app.enabled) {
						logEvent(getAppsForYouMethod(), "DISPLAY", "" + app.resolveId());
						tracker.trackEvent(TRACKING_CATEGORY, TRACKING_DISPLAY, "" + app.resolveId(), 1);
					}
				}
			}
			Log.d("OnBackTest", "onBackPresed - a4u - activity - finish async loading");
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			publishResults(result);
		}
	}

	/**
	 * Share-target rows: reuses convertView when given and fills label and icon from each
	 * ResolveInfo's application info through the PackageManager.
	 */
	class ResolveInfoAdapter extends ArrayAdapter {
		int layoutId;
		Object[] resolveInfos;
		Activity activity;

		public ResolveInfoAdapter(Activity activity, int layoutId, Object[] objects) {
			super(activity, layoutId, objects);
			this.activity = activity;
			resolveInfos = objects;
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(layoutId, parent, false);
			}
			TextView label = (TextView) convertView.findViewById(IdRes.appLabel);
			label.setText(((ResolveInfo) resolveInfos[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
			ImageView imageView = (ImageView) convertView.findViewById(IdRes.appIcon);
			imageView.setImageDrawable(((ResolveInfo) resolveInfos[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));
			return convertView;
		}
	}

	/**
	 * Posted to the UI thread by LoadAppsTask. The entry constructor leads to replaceLoading; the
	 * raw-field constructor leaves entry null, so run calls appendEntry instead.
	 */
	class UiUpdateRunnable implements Runnable {
		RecommendedApp entry;
		AppListAdapter adapter;
		String title;
		String description;
		String link;
		int icon;

		public UiUpdateRunnable(RecommendedApp entry, AppListAdapter adapter) {
			this.entry = entry;
			this.adapter = adapter;
		}

		public UiUpdateRunnable(String title, String description, String link, int icon, AppListAdapter adapter) {
			this.title = title;
			this.description = description;
			this.link = link;
			this.icon = icon;
			this.adapter = adapter;
		}

		@Override
		public void run() {
			if (entry != null)
				adapter.replaceLoading(entry);
			else
				adapter.appendEntry(title, description, link, icon);
		}

	}

	private final String TRACKING_CATEGORY = "Apps4You";
	private final String TRACKING_CLICK_OTHER = "click_other";
	private final String TRACKING_CLICK_OFFLINE = "click_app_offline";
	private final String TRACKING_CLICK_ONLINE = "click_app_online";
	private final String TRACKING_DISPLAY = "display";
	/**
	 * Public extra keys for callers that launch the rate-us screen.
	 */
	public static String EXTRA_APP_ICON = "rate_us_app_icon";
	public static String EXTRA_APP_LINK = "rate_us_app_link";
	public static String EXTRA_FINISH_AFTER = "finish_after";
	/**
	 * Store type from the "free_apps_app_type" extra; 1 sends the other-apps button to the Samsung
	 * store, and the value is also passed to getAppDetails.
	 */
	private byte freeAppsType = 0;
	/**
	 * Default share values; showShareLinks overwrites them from extras, using "nolink" as the
	 * marker for a missing store link.
	 */
	private String shareAppName = "App by Sample Developer";
	private String googlePlayLink = "https://play.google.com/store/apps/developer?id=Sample+Developer";
	private String samsungAppsLink = "";
	private String windowsPhoneLink = "";
	private String appStoreLink = "";
	private String[] shareTexts;
	private String shareTitle;

	/**
	 * Attaches ConfigurationTracker at construction, before onCreate runs.
	 */
	public AlertActivity() {
		ConfigurationTracker.attach(this);
	}

	/**
	 * Ad-block purchase screen. Buy needs a connection: it calls notifyScreen(127), broadcasts
	 * BUY_ADBLOCK and finishes. Both buy and close leave the sound playing.
	 */
	private void showBuyAdBlock() {
		findViewById(IdRes.headerView).setVisibility(View.INVISIBLE);
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		View view = findViewById(IdRes.closeButton);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopSoundOnLeave = false;
				finish();
			}
		});
		ImageView iconView = (ImageView) findViewById(IdRes.iconView);
		iconView.setImageResource(AdType.adBlockIcon);
		TextView titleView = (TextView) findViewById(IdRes.titleView);
		titleView.setText(AppResourceIds.adBlockTitle);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		view = getLayoutInflater().inflate(LayoutRes.layoutAdBlock, content, true);
		View button = view.findViewById(IdRes.buyButton);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSoundOnLeave = false;
				if (AppUtils.isOnline(AlertActivity.this)) {
					AppUtils.notifyScreen((byte) 127);
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
					finish();
				} else {
					AppUtils.showConnectionDialog(AlertActivity.this);
				}
			}
		});
	}

	private void showShareLinks() {
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.closeButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.iconView).setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		// Each missing store link is set to "nolink" so the equals checks in the click handler are
		// not made on null; shareAppName gets no such default.
		shareAppName = extras.getString("share_app_name");
		googlePlayLink = extras.getString("share_google_app_link");
		if (googlePlayLink == null)
			googlePlayLink = "nolink";
		samsungAppsLink = extras.getString("share_samsung_app_link");
		if (samsungAppsLink == null)
			samsungAppsLink = "nolink";
		appStoreLink = extras.getString("share_appstore_app_link");
		if (appStoreLink == null)
			appStoreLink = "nolink";

		windowsPhoneLink = extras.getString("share_windowsphone_link");
		if (windowsPhoneLink == null)
			windowsPhoneLink = "nolink";

		TextView titleView = (TextView) findViewById(IdRes.titleView);
		titleView.setText(getString(AppResourceIds.shareHeader));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The query lists every activity that accepts a text/plain ACTION_SEND.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		contentLayout = (RelativeLayout) findViewById(IdRes.contentContainer);
		ListView listView = new ListView(AlertActivity.this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		// A fully transparent cache colour hint lets the list blend with the screen background
		// while scrolling.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setLayoutParams(layoutParams);
		contentLayout.addView(listView);

		final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
		listView.setAdapter(new ResolveInfoAdapter(AlertActivity.this, LayoutRes.layoutShareTarget, resolveInfos.toArray()));
		final ResolveInfoAdapter adapter = (ResolveInfoAdapter) listView.getAdapter();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("text/plain");
				ResolveInfo resolveInfo = ((ResolveInfo) adapter.getItem(position));
				String packageName = resolveInfo.activityInfo.packageName;
				// Packages whose names contain "android.gm" or "mail" get a subject and an HTML
				// body with one linked line per available store; others get plain text. With only
				// a Google Play link, the mail body is intro, "<br />Google Play: <a
				// ...>link</a>", "<br />" and the footer.
				if (packageName.contains("android.gm") || packageName.contains("mail")) {
					String mailSubject = getString(AppResourceIds.gmailIntro)
							+ (googlePlayLink.equals("nolink") ? "" : "<br />Google Play: <a href=\"" + googlePlayLink + "\">" + googlePlayLink + "</a>")
							+ (samsungAppsLink.equals("nolink") ? "" : "<br />Samsung Apps: <a href=\"" + samsungAppsLink + "\">" + samsungAppsLink + "</a>")
							+ (appStoreLink.equals("nolink") ? "" : "<br />AppStore: <a href=\"" + appStoreLink + "\">" + appStoreLink + "</a>")
							+ (windowsPhoneLink.equals("nolink") ? "" : "<br />Windows Phone: <a href=\"" + windowsPhoneLink + "\">" + windowsPhoneLink + "</a>")
							+ "<br />" + getString(AppResourceIds.shareFooter);
					targeted.putExtra(Intent.EXTRA_SUBJECT, shareAppName + getString(AppResourceIds.shareSubjectSuffix));
					targeted.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailSubject));
				} else {
					String message = getString(AppResourceIds.shareIntro)
							+ " "
							+ shareAppName
							+ getString(AppResourceIds.shareAppSuffix)
							+ (googlePlayLink.equals("nolink") ? "" : "\nGoogle Play: " + googlePlayLink + "\n")
							+ (samsungAppsLink.equals("nolink") ? "" : "\nSamsung Apps: " + samsungAppsLink + "\n")
							+ (appStoreLink.equals("nolink") ? "" : "\nAppStore: " + appStoreLink + "\n")
							+ (windowsPhoneLink.equals("nolink") ? "" : "\nWindows Phone: " + windowsPhoneLink + "\n") + "\n"
							+ getString(AppResourceIds.shareFooter);
					targeted.putExtra(Intent.EXTRA_TEXT, message);
				}
				sendBroadcast(new Intent("SHARE_SELECTED"));
				// The intent is aimed at the chosen component directly, so no system chooser
				// appears; SHARE_SELECTED is broadcast first and the screen finishes afterwards.
				targeted.setClassName(((ResolveInfo) adapter.getItem(position)).activityInfo.packageName, ((ResolveInfo) adapter.getItem(position)).activityInfo.name);
				startActivity(targeted);
				finish();
			}
		});
	}

	/**
	 * Variant of the share picker whose texts come from extras, and the header is hidden.
	 */
	private void showShareText() {
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.closeButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.iconView).setVisibility(View.GONE);
		findViewById(IdRes.headerView).setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		shareTitle = extras.getString("share_title");
		if (shareTitle != null) {
			TextView titleView = (TextView) findViewById(IdRes.titleView);
			titleView.setText(shareTitle);
		}
		// Index 0 is an empty subject fallback, 1 the default message, 2 the mail subject, 3 the
		// mail body.
		shareTexts = new String[] { "", extras.getString("def_msg"), extras.getString("mail_title"), extras.getString("mail_msg") };

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		contentLayout = (RelativeLayout) findViewById(IdRes.contentContainer);
		ListView listView = new ListView(AlertActivity.this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setLayoutParams(layoutParams);
		contentLayout.addView(listView);

		final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
		listView.setAdapter(new ResolveInfoAdapter(AlertActivity.this, LayoutRes.layoutShareTarget, resolveInfos.toArray()));
		final ResolveInfoAdapter adapter = (ResolveInfoAdapter) listView.getAdapter();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int position, long id) {
				Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
				targeted.setType("text/plain");
				String[] toSend = new String[2];
				ResolveInfo resolveInfo = ((ResolveInfo) adapter.getItem(position));
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName.contains("android.gm") || packageName.contains("mail")) {
					// Mail targets use the mail title and body when given, falling back to an
					// empty subject and the default message; the body is parsed as HTML. Other
					// targets get only the default message.
					toSend[0] = shareTexts[2] == null ? shareTexts[0] : shareTexts[2];
					toSend[1] = shareTexts[3] == null ? shareTexts[1] : shareTexts[3];
					targeted.putExtra(Intent.EXTRA_SUBJECT, toSend[0]);
					targeted.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(toSend[1]));
				} else {
					toSend[1] = shareTexts[1];
					targeted.putExtra(Intent.EXTRA_TEXT, toSend[1]);
				}
				sendBroadcast(new Intent("SHARE_SELECTED"));
				targeted.setClassName(((ResolveInfo) adapter.getItem(position)).activityInfo.packageName, ((ResolveInfo) adapter.getItem(position)).activityInfo.name);
				startActivity(targeted);
				finish();
			}
		});
	}

	/**
	 * Play services prompt; update selects the update message over the install message. The
	 * positive button opens the store page when online and keeps stopSoundOnLeave, so sound stops
	 * on leaving. Later only closes, and never records a click under BillingManager.adBlockSku
	 * before closing.
	 */
	private void showPlayServicesPrompt(boolean update) {
		ImageView iconView = (ImageView) findViewById(IdRes.iconView);
		iconView.setImageResource(AdType.playServicesIcon);
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		String message = update ? getString(AppResourceIds.playServicesUpdateMessage) : getString(AppResourceIds.playServicesInstallMessage);
		findViewById(IdRes.titleView).setVisibility(View.INVISIBLE);
		findViewById(IdRes.closeButton).setVisibility(View.INVISIBLE);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		View view = getLayoutInflater().inflate(LayoutRes.layoutDialog, content, true);
		final TextView text = (TextView) view.findViewById(IdRes.messageText);
		text.setText(message);
		Button positiveButton = (Button) view.findViewById(IdRes.positiveButton);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isOnline(AlertActivity.this)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
					startActivity(intent);
					finish();
				} else {
					AppUtils.showConnectionDialog(AlertActivity.this);
				}
			}
		});
		positiveButton.setText(AppResourceIds.updateButton);
		Button negativeButton = (Button) view.findViewById(IdRes.negativeButton);
		negativeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopSoundOnLeave = false;
				finish();
			}
		});
		negativeButton.setText(AppResourceIds.laterButton);
		Button neutralButton = (Button) view.findViewById(IdRes.neutralButton);
		neutralButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppUtils.recordClick(AlertActivity.this, BillingManager.adBlockSku, false);
				stopSoundOnLeave = false;
				finish();
			}
		});
		neutralButton.setText(AppResourceIds.neverButton);
	}

	/**
	 * True only when every bit of featureMask is set in "Feat"; see the worked value at
	 * featureMask.
	 */
	private boolean isFeatureEnabled() {
		return (getPreferences().getInt("Feat", 14) & featureMask) == featureMask;
	}

	/**
	 * Reports nothing when the feature is off or the stored method is negative. Otherwise it sends
	 * the event to the tracker, if one exists, and to AdUnitLoader's action report, replacing the
	 * method with 11 when the list did not come from the remote preference.
	 */
	private void logEvent(int method, String branchName, String label) {
		if (!isFeatureEnabled() || getAppsForYouMethod() < 0)
			return;
		if (tracker != null)
			tracker.trackRecommendation(remoteList ? method : 11, branchName, label, 1);
		AdUnitLoader.insertActionReport(AlertActivity.this, remoteList ? method : 11, branchName, label);
	}

	/**
	 * Survey screen. Both buttons broadcast FINISH_REQUEST when finishAfter is set and stop sound
	 * only in that case; the action button opens a web form first.
	 */
	private void showSurvey() {
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.headerView).setVisibility(View.VISIBLE);
		findViewById(IdRes.iconView).setVisibility(View.GONE);
		findViewById(IdRes.closeButton).setVisibility(View.GONE);
		finishAfter = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER, true);
		TextView title = (TextView) findViewById(IdRes.titleView);
		title.setText(AppResourceIds.surveyTitle);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		View view = getLayoutInflater().inflate(LayoutRes.layoutOptions, content, true);
		TextView message = (TextView) view.findViewById(IdRes.messageView);
		message.setText(AppResourceIds.surveyText);
		message.setTextColor(Color.rgb(128, 12, 137));
		View dismiss = view.findViewById(IdRes.dismissButton);
		dismiss.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (finishAfter)
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				stopSoundOnLeave = finishAfter;
				finish();
			}
		});
		View action = view.findViewById(IdRes.actionButton);
		action.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/a/sample-developer.example/spreadsheet/viewform?usp=drive_web&formkey=FORM_KEY#gid=0"));
				startActivity(intent);
				if (finishAfter)
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				stopSoundOnLeave = finishAfter;
				finish();
			}
		});
	}

	private SharedPreferences getPreferences() {
		if (preferences == null)
			preferences = AppUtils.getPreferences(this);
		return preferences;
	}

	/**
	 * Cached after the first read; a stored value of -5 would equal the sentinel and be read again
	 * on every call.
	 */
	private int getAppsForYouMethod() {
		if (appsForYouMethod == -5) {
			appsForYouMethod = getPreferences().getInt("APPSFORYOUMETHOD", -1);
		}
		return appsForYouMethod;
	}

	// Screen type codes come from the "TYPE" extra.
	private void showScreen(byte type) {
		// Type codes: 0 rate us, 8 wireless, 10 app list, 1 ad block, 4 Play services install, 5
		// Play services update, 6 share links, 7 share text, 9 survey; any other value closes the
		// activity without showing anything.
		switch (type) {
		case 0:
			showRateUs();
			break;
		case 8:
			showWirelessPrompt();
			break;
		case 10:
			showFreeApps();
			break;
		case 1:
			showBuyAdBlock();
			break;
		case 4:
			showPlayServicesPrompt(false);
			break;
		case 5:
			showPlayServicesPrompt(true);
			break;
		case 6:
			showShareLinks();
			break;
		case 7:
			showShareText();
			break;
		case 9:
			showSurvey();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * App-list screen. It reads the bundled arrays, the current app id and the store type,
	 * inflates the loading layout (which holds appList), binds the adapter, wires the buttons, and
	 * only then starts LoadAppsTask so that every insert reaches a bound list.
	 */
	private void showFreeApps() {
		Log.d("OnBackTest", "onBackPresed - a4u - activity - step start layout");
		Bundle extras = getIntent().getExtras();
		freeAppIcons = extras.getIntArray("free_apps_icns");
		freeAppTitles = extras.getStringArray("free_apps_titls");
		freeAppDescriptions = extras.getStringArray("free_apps_descr");
		freeAppLinks = extras.getStringArray("free_apps_links");
		appsForYouId = AppRecord.getCurrentAppId(AlertActivity.this);
		freeAppsType = extras.getByte("free_apps_app_type");
		findViewById(IdRes.closeButton).setVisibility(View.VISIBLE);
		findViewById(IdRes.headerView).setVisibility(View.INVISIBLE);
		findViewById(IdRes.iconView).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(IdRes.titleView);
		title.setText(AppResourceIds.freeAppsTitle);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		getLayoutInflater().inflate(LayoutRes.layoutLoading, content, true);
		AppListAdapter adapter = new AppListAdapter();
		LoadAppsTask task = new LoadAppsTask(adapter, appsForYouId);
		ListView listView = (ListView) findViewById(IdRes.appList);
		listView.setAdapter(adapter);
		findViewById(IdRes.otherAppsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Other-apps needs a connection; it opens the Samsung seller page when
				// freeAppsType is 1, otherwise a Play store publisher search.
				if (AppUtils.isOnline(AlertActivity.this)) {
					clickedThrough = true;
					if (tracker != null)
						tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OTHER, "OtherApps", 1);
					if (freeAppsType == 1) {
						Intent i = new Intent();
						i.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else {
						Intent browse = new Intent(Intent.ACTION_VIEW);
						browse.setData(Uri.parse("market://search?q=pub:Sample+Developer"));
						startActivity(browse);
					}
				} else {
					AppUtils.showConnectionDialog(AlertActivity.this);
				}
			}
		});
		findViewById(IdRes.closeButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close counts as a tracked exit, broadcasts A4UCLOSING and keeps
				// stopSoundOnLeave, so sound is stopped when the activity leaves.
				if (tracker != null)
					tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OTHER, "button \"X\"", 1);
				clickedThrough = true;
				sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"));
				finish();
			}
		});
		Log.d("OnBackTest", "onBackPresed - a4u - activity - layout done");
		Log.d("OnBackTest", "onBackPresed - a4u - activity - start async loading");
		task.execute();
	}

	/**
	 * Wireless prompt. The settings button opens wireless settings with request code 0, ignores a
	 * device without that screen, and finishes either way while still stopping sound; dismiss and
	 * close leave the sound playing.
	 */
	private void showWirelessPrompt() {
		findViewById(IdRes.headerView).setVisibility(View.INVISIBLE);
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		findViewById(IdRes.iconView).setVisibility(View.GONE);
		View view = findViewById(IdRes.closeButton);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopSoundOnLeave = false;
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(IdRes.titleView);
		titleView.setText(AppResourceIds.wirelessTitle);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		view = getLayoutInflater().inflate(LayoutRes.layoutOptions, content, true);
		View settings = view.findViewById(IdRes.actionButton);
		settings.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
				} catch (ActivityNotFoundException e) {
				}
				finish();
			}
		});
		View dismiss = view.findViewById(IdRes.dismissButton);
		dismiss.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				stopSoundOnLeave = false;
				finish();
			}
		});
	}

	/**
	 * Rate-us screen. An icon extra of -1 hides the icon. Rate stores answer 1, broadcasts
	 * RATE_US_CLICKED and opens the given link; no stores answer 0 and broadcasts FINISH_REQUEST
	 * when finishAfter is set.
	 */
	private void showRateUs() {
		final int appIcon = getIntent().getExtras().getInt(EXTRA_APP_ICON, -1);
		finishAfter = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER, true);
		final String rateUsLink = getIntent().getExtras().getString(EXTRA_APP_LINK);
		if (appIcon != -1) {
			ImageView iconView = (ImageView) findViewById(IdRes.iconView);
			iconView.setImageResource(appIcon);
		} else {
			findViewById(IdRes.iconView).setVisibility(View.GONE);
		}
		findViewById(IdRes.headerView).setVisibility(View.INVISIBLE);
		findViewById(IdRes.otherAppsButton).setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(IdRes.titleView);
		title.setText(AppResourceIds.rateUsTitle);
		findViewById(IdRes.closeButton).setVisibility(View.INVISIBLE);
		RelativeLayout content = (RelativeLayout) findViewById(IdRes.contentContainer);
		View view = getLayoutInflater().inflate(LayoutRes.layoutDialog, content, true);
		View positiveButton = view.findViewById(IdRes.positiveButton);
		positiveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (AppUtils.isOnline(AlertActivity.this)) {
					AppUtils.setRateUsAnswer(AlertActivity.this, 1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					Intent link = new Intent(android.content.Intent.ACTION_VIEW);
					link.setData(Uri.parse(rateUsLink));
					startActivity(link);
					finish();
				} else {
					AppUtils.showConnectionDialog(AlertActivity.this);
				}
			}
		});
		View negativeButton = view.findViewById(IdRes.negativeButton);
		negativeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				AppUtils.setRateUsAnswer(AlertActivity.this, 0);
				if (finishAfter)
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				stopSoundOnLeave = finishAfter;
				finish();
			}
		});
		View neutralButton = view.findViewById(IdRes.neutralButton);
		neutralButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The neutral button also stores answer 1, then opens a new AlertActivity with
				// TYPE 9, the survey, passing finishAfter on, and closes this one without stopping
				// sound.
				if (AppUtils.isOnline(AlertActivity.this)) {
					AppUtils.setRateUsAnswer(AlertActivity.this, 1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					stopSoundOnLeave = false;
					startActivity(new Intent(AlertActivity.this, AlertActivity.class).putExtra("TYPE", (byte) 9).putExtra(EXTRA_FINISH_AFTER,
							finishAfter));
					finish();
				} else {
					AppUtils.showConnectionDialog(AlertActivity.this);
				}
			}
		});
	}

	/**
	 * On the app list, back counts as a tracked exit; on every screen, back leaves the sound
	 * playing.
	 */
	@Override
	public void onBackPressed() {
		if (screenType == 10 && tracker != null) {
			clickedThrough = true;
			tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OTHER, "button back", 1);
		}
		stopSoundOnLeave = false;
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationTracker.update(getApplication(), newConfig);
	}

	/**
	 * setContentView must run before showScreen because every show method looks up views in this
	 * layout. A missing "TYPE" byte reads as 0, which selects rate us.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layoutAlert);
		screenType = getIntent().getExtras().getByte("TYPE");
		stopSoundOnLeave = true;
		showScreen(screenType);
	}

	/**
	 * Every screen except 8 and 5 calls notifyScreen(127) when destroyed.
	 */
	@Override
	protected void onDestroy() {
		Log.i("Parrent", "onDestroy");
		if (screenType != 8 && screenType != 5)
			AppUtils.notifyScreen((byte) 127);
		if (stopSoundOnLeave)
			AppUtils.stopSound();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the app list, the power key is tracked and counted as a click-through so onStop does
		// not report it as home.
		if (screenType == 10 && keyCode == KeyEvent.KEYCODE_POWER) {
			if (tracker != null)
				tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OTHER, "button power", 1);
			clickedThrough = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Log.i("Parrent", "onPause");
		if (stopSoundOnLeave)
			AppUtils.stopSound();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reset on each resume so that a later onStop without a tracked action is reported as a
		// home press; a missing permission is requested here.
		clickedThrough = false;
		if (!AppUtils.hasPermission(this))
			AppUtils.requestPermission(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracker is fetched on start only when tracking is enabled; otherwise it keeps its
		// earlier value, null on first start, and every tracking call is skipped.
		if (AppUtils.isTrackingEnabled(this, true))
			tracker = AnalyticsTracker.getInstance(this);
	}

	@Override
	protected void onStop() {
		if (stopSoundOnLeave)
			AppUtils.stopSound();
		// On the app list, stopping without any tracked exit is reported as a home press.
		if (screenType == 10 && !clickedThrough && tracker != null)
			tracker.trackEvent(TRACKING_CATEGORY, TRACKING_CLICK_OTHER, "button home", 1);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On focus loss with stopSoundOnLeave set, sound is stopped here and other components are
		// told through the "you_should_stop_sound" broadcast.
		if (!hasFocus) {
			if (stopSoundOnLeave) {
				AppUtils.stopSound();
				sendBroadcast(new Intent("you_should_stop_sound"));
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
