/*
 * Refreshes the local app catalogue from the apps server on a background thread. It syncs this
 * app's record, settings, ads and translations, then syncs each related app and downloads its
 * picture when the server copy is newer than the local file. updateConfiguration fixes the order:
 * own sync first, then the two picture passes, then an optional start of the recommendation
 * service and a config-updated broadcast. Settings such as Feat, AutoRecomTimeout and
 * LAST_RECOM_GENERATION live in the preferences from AppUtils, shared with the rest of the app.
 * The static running flag lets callers see whether a sync is in progress.
 */
package app.recommend;

import ads.banner.UrlStreams;
import app.config.AnalyticsTracker;
import app.config.AppUtils;
import app.resources.ResourceIds;
import com.rennenia.applib.recom.RecomUpdater;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationSyncTask extends AsyncTask<Context, Void, Void> {

	/**
	 * Store code passed to syncAppInfo: 0, 1 and 2 pick GP, SA or AM, and any other value falls
	 * back to GP.
	 */
	private byte storeType;
	/**
	 * getPrefs caches this on first use, so every helper reads the same preferences object.
	 */
	private SharedPreferences prefs;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the main thread. It is static and
	 * a single flag, not a count, so it reflects the last task started or finished.
	 */
	private static boolean running=false;

	/** The apps server; the system property applib.apps.url points it elsewhere (tests: the loopback stand-in). */
	private static String appsUrl(String path) {
		return System.getProperty("applib.apps.url", "https://apps.example/") + path;
	}

	public RecommendationSyncTask(byte store) {
		super();
		this.storeType = store;
	}
	
	private void saveLastRecommendationTime(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		prefs.edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
	}

	/**
	 * Returns 0 if the package lookup fails (getVersionName returns "0"), so the sync request
	 * still goes out.
	 */
	private int getVersionCode(Context context) {
	    try {

	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return pinfo.versionCode;
	    } catch (Exception ex) {

	    }
	    return 0;
	}
	private String getVersionName(Context context) {
	    try {

	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return pinfo.versionName;
	    } catch (Exception ex) {

	    }
	    return "0";
	}

	private long getAutoRecomTimeout(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		// The default is 86400000 ms, i.e. 24 hours. syncAppInfo stores the server value already
		// converted to milliseconds.
		return prefs.getLong("AutoRecomTimeout", 86400000L);
	}

	private SharedPreferences getPrefs(Context ctx) {
		if (prefs == null) {
			prefs = AppUtils.getPreferences(ctx);
		}
		return prefs;
	}

	private boolean isFeatureEnabled(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		// Only bit 0 of the mask counts. The default 14 is binary 1110, so the feature stays off
		// until the server sends an odd Feat value such as 15.
		int mask = prefs.getInt("Feat", 14);
		return (mask & 1) == 1;
	}
	
	public static boolean isRunning() {
		return running;
	}

	private boolean isRecommendDue(Context ctx) {
		boolean isDue=false;
		if (isFeatureEnabled(ctx)) {
			SharedPreferences prefs = getPrefs(ctx);
			// With no stored time the start value 0 makes the first check due, provided the
			// feature bit is set.
			long lastTime = prefs.getLong("LAST_RECOM_GENERATION", 0);
			if ((System.currentTimeMillis()-lastTime)>getAutoRecomTimeout(ctx)) {
				isDue=true;
			}
		}
		return isDue;
	}
	
	/**
	 * Updates or inserts new App Record
	 * 
	 * @return - true when downloaded and updated properly
	 */
	private boolean syncAppInfo(Context ctx, int appId, byte store, boolean all) {
		// Fetches one app record from sync.php and writes it to the local database. With all set,
		// the request describes this app (package, version name and code, library version) and the
		// method also refreshes settings and ads. Otherwise it asks for one related app by id.
		int appVersion = AdUnitLoader.getAppVersion(ctx, appId);
		JSONObject response = null;
		ServerApi api = new ServerApi();
		String platform = "GP";
		switch (store) {
		case 0:
			platform = "GP";
			break;
		case 1:
			platform = "SA";
			break;
		case 2:
			platform = "AM";
			break;

		default:
			break;
		}

		// all=true marks the request as this app (myself=1) and identifies it by package; the
		// related-app form sends the numeric id with myself=0.
		if (all) {
			String curPack = ctx.getPackageName();
			int libVer = ctx.getResources().getInteger(ResourceIds.applibVersion);
			int curCode = getVersionCode(ctx);
			String curVersion = getVersionName(ctx);

			response = api.request(appsUrl("mobile/sync.php"),
					new String[] { "Package", "ver", "myself", "Platform",
							"ApplibVersion", "versionCode", "versionName" },
					new String[] { "" + curPack, "" + appVersion, "1",
							platform, "" + libVer, "" + curCode, curVersion });
		} else {
			response = api.request(appsUrl("mobile/sync.php"),
					new String[] { "appid", "ver", "myself", "Platform" },
					new String[] { "" + appId, "" + appVersion, "0", platform });
		}
		try {
			// A null response from request throws here and is caught below, so the method returns
			// false.
			JSONObject result = response.getJSONObject("result");
			if (result.getInt("type") == 1) {
				JSONObject jsonApp = response.getJSONObject("app");
				AppRecord app;
				if (all) {
					app = AppRecord.fromSyncJson(jsonApp);
				} else {
					app = AppRecord.fromJson(jsonApp);
				}
				// Delete then insert replaces the row. If a later step throws, the new row stays
				// but the method still returns false.
				AdUnitLoader.executeSql(ctx, app.getDeleteAppsSql());
				AdUnitLoader.insertRow(ctx, "Apps",
						app.toContentValues());
				
				if (all) {
					// AutoRecomTimeout is only touched when Feat is present. The server sends
					// seconds, so 3600 becomes 3600000 ms, and a missing value resets it to the
					// 24-hour default.
					if (jsonApp!=null && jsonApp.has("Feat")) {
						int feat = jsonApp.getInt("Feat");
						getPrefs(ctx).edit().putInt("Feat", feat).commit();
						if (jsonApp.has("AutoRecomTimeout")) {
							long timeout = jsonApp.getLong("AutoRecomTimeout");
							// we give seconds, but need millis
							getPrefs(ctx).edit()
									.putLong("AutoRecomTimeout",
											timeout * 1000L).commit();
						} else {
							// put default value
							getPrefs(ctx).edit()
									.putLong("AutoRecomTimeout",
											86400000L).commit();
						}
					}
					
					if (jsonApp!=null && jsonApp.has("UpdateDelay")) {
						// Also sent in seconds and stored in milliseconds, e.g. 30 becomes 30000.
						long del=jsonApp.getLong("UpdateDelay")*1000;
						getPrefs(ctx).edit().putLong("UpdateDelay", del).commit();
					}
				}

				if (all && response.has("ads")) {
					// The whole Advertisments table is cleared before the new list goes in, so ads
					// the server dropped disappear. An entry with bad fields is logged and skipped
					// while the rest still load.
					AdUnitLoader.executeSql(ctx, "DELETE FROM "
							+ "Advertisments");
					JSONArray ads = response.getJSONArray("ads");
					for (int i = 0; i < ads.length(); i++)
						try {
							AdRecord ad = new AdRecord(ads.getJSONObject(i));
							AdUnitLoader.insertRow(ctx,
									"Advertisments",
									ad.toContentValues());
						} catch (JSONException e) {
							Log.e("Ads",
									"Error encoding ads: "
											+ e.getLocalizedMessage());
						}
				}

				if (response.has("trans")) {
					// A malformed translation entry throws out of the loop before the delete below
					// runs, so the stored translations stay as they were.
					JSONArray trans = response.getJSONArray("trans");
					for (int i = 0; i < trans.length(); i++)
						app.addTranslation(trans.getJSONObject(i));

					// Removes rows for the id and id+4096 before inserting, so translations are
					// replaced rather than appended.
					AdUnitLoader
							.executeSql(ctx, app.getDeleteTranslationsSql());
					ContentValues[] transVals = app
							.getTranslationValues();
					if (transVals != null)
						AdUnitLoader.insertRows(ctx,
								"Translations", transVals);
				}

				return true;
			} else {
				Log.d("Downloader ", "Nothing to update");
			}
		} catch (Exception e) {
			Log.w("Downloader err",
					"Error durning download: " + e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Downloads FA4U pictures for related applications
	 */
	private void downloadFa4uPictures(Context ctx, int appId, byte store) {
		// appId arrives here already offset by 4096. Related ids are looked up for the first two
		// letters of the locale, upper-cased, e.g. en_US gives EN.
		int[] apps = AdUnitLoader.getAppListIds(ctx,
				appId, ctx.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase());
		if (apps != null) {
			for (int relatedAppId : apps) {
				// first fetch related application
				syncAppInfo(ctx, relatedAppId, store, false);
				// This pass stores and requests pictures under the related id plus 4096, keeping
				// them apart from downloadAppPictures files in the same folder.
				int pictureId = relatedAppId + 4096;

				ServerApi api = new ServerApi();
				JSONObject jo = api.request(appsUrl("fa4u/mtime.php"),
						new String[] { "AppId" }, new String[] { "" + pictureId });

				// Local 0 and server Long.MAX_VALUE as starting values mean a download happens
				// when mtime.php gives no usable answer or the file is missing. Only a local file
				// at least as new as the server time skips it.
				long localTime = 0;
				long serverTime = Long.MAX_VALUE;
				if (jo != null && jo.has("mtime")) {

					try {
						serverTime = jo.getLong("mtime");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					File folder = ctx.getDir("apps4u", 0);
					File pictureFile = new File(folder, "pic" + pictureId);
					if (pictureFile.exists()) {
						localTime = pictureFile.lastModified();
					}
				}

				if (localTime < serverTime) {
					Log.d("DownImg", "FA4U Downloadin");
					// The resize flag limits the stored picture to the screen height; each
					// download runs in its own task.
					ImageDownloadTask task = new ImageDownloadTask(ctx,
							appsUrl("fa4u/pic"), CompressFormat.JPEG,
							pictureId, true);
					task.execute();
				} else {
					Log.d("DownImg", "NOT");
				}
			}
		}
	}

	/**
	 * Downloads pictures for related applications
	 */
	private void downloadAppPictures(Context ctx, int appId, byte store) {
		int[] relatedAppIds = null;
		String lang = ctx.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
		// if the feature is enabled, use the stored app list first
		if (isFeatureEnabled(ctx)) {
			// The stored APPSFORYOULIST is used first when the feature bit is set. A list of 2
			// characters or fewer, or one holding only this app, falls back to the database list
			// for the locale language.
			String list = getPrefs(ctx).getString("APPSFORYOULIST", "");
			if (list.length()>2) {
				relatedAppIds = AppRecord.parseAppIdList(list, appId);
			}
		}
		if (relatedAppIds==null || relatedAppIds.length==0) {
			relatedAppIds = AdUnitLoader.getAppListIds(ctx, appId, lang);
		}
		
		if (relatedAppIds != null) {
			for (int relatedAppId : relatedAppIds) {
				// first fetch related application
				syncAppInfo(ctx, relatedAppId, store, false);

				ServerApi api = new ServerApi();
				JSONObject jo = api.request(appsUrl("imgs/mtime.php"),
						new String[] { "AppId" }, new String[] { "" + relatedAppId });

				long localTime = 0;
				long serverTime = Long.MAX_VALUE;
				if (jo != null && jo.has("mtime")) {

					try {
						serverTime = jo.getLong("mtime");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					File folder = ctx.getDir("apps4u", 0);
					File pictureFile = new File(folder, "pic" + relatedAppId);
					if (pictureFile.exists()) {
						localTime = pictureFile.lastModified();
					}
				}

				if (localTime < serverTime) {
					Log.d("DownImg", "Downloadin");
					// Saved as PNG at the downloaded size, unlike the resized JPEG of the other
					// pass.
					ImageDownloadTask task = new ImageDownloadTask(ctx,
							appsUrl("imgs/pic"), CompressFormat.PNG,
							relatedAppId);
					task.execute();
				} else {
					Log.d("DownImg", "NOT");
				}
			}
		}
	}

	private static class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Set only by the resize constructor; when it stays null the image is saved at its
		 * downloaded size.
		 */
		DisplayMetrics metrics = null;
		private Context context;
		private int imageId;
		private Bitmap.CompressFormat format;
		private String url;

		ImageDownloadTask(Context ctx, String url, CompressFormat format,
				int imageId) {
			this.context = ctx;
			this.imageId = imageId;
			this.url = url;
			this.format = format;
		}

		ImageDownloadTask(Context ctx, String url, CompressFormat format,
				int imageId, boolean resize) {
			this.context = ctx;
			this.imageId = imageId;
			this.url = url;
			this.format = format;
			if (resize) {
				metrics = ctx.getResources().getDisplayMetrics();
			}
			
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			InputStream is = null;
			Bitmap bitmap = null;
			try {
				is = UrlStreams.openStream(url + imageId);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
				}
			} catch (Exception e) {
				bitmap = null;
			}

			if (is != null) {
				// a failure while closing or scaling keeps the decoded image
				try {
					is.close();

					// Scales only images taller than the screen, to exactly the screen height with
					// the width kept in ratio. Example: 1000x2000 on a 1600-pixel screen gives
					// aspect 0.5 and 800x1600.
					if (metrics!=null && bitmap!=null && bitmap.getHeight()>metrics.heightPixels) {
						float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
						int width = metrics.heightPixels;
					    int height = metrics.heightPixels;
					    bitmap=Bitmap.createScaledBitmap(bitmap, (int)(width * aspectRatio), height, false);
					}
				} catch (Exception e) {
				}
			}

			if (bitmap != null) {
				try {
					File folder = context.getDir("apps4u", 0);
					File pictureFile = new File(folder, "pic" + imageId);
					// The old file is deleted before writing. If the write then fails, the error
					// is ignored and no picture remains for that id.
					pictureFile.delete();
					pictureFile = new File(folder, "pic" + imageId);
					FileOutputStream out = new FileOutputStream(
							pictureFile);
					// Quality 100 is the highest JPEG setting; PNG ignores the value.
					bitmap.compress(format, 100, out);
					out.close();

				} catch (Exception e) {
				}
			}

			// Always returns null, so onPostExecute receives nothing; the useful result is the
			// file on disk.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}
	}

	@Override
	protected Void doInBackground(Context... params) {
		// Only the first Context is used; with none the task does nothing.
		if (params != null && params.length > 0) {
			updateConfiguration(params[0], storeType);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		running=false;
	}
	
	public void updateConfiguration(Context ctx, byte store) {
		try {

			// This app is synced first with all=true because that refreshes the Feat bits and
			// timeout read by the steps below.
			boolean up = syncAppInfo(ctx, AppRecord.getCurrentAppId(ctx),
					store, true);

			int curApp = AppRecord.getCurrentAppId(ctx);
			downloadAppPictures(ctx, curApp, store);
			// The offset id is passed in, and downloadFa4uPictures looks up related apps under it.
			downloadFa4uPictures(ctx, curApp + 4096, store);
			
			// The service starts only if the feature bit is on, AppUtils allows it and the timeout
			// has passed. The time is saved before starting, so a later run within the timeout
			// does not start it again.
			if (isFeatureEnabled(ctx))
				if (AppUtils.canGenerateRecommendations(ctx))
					if (isRecommendDue(ctx)) {
						saveLastRecommendationTime(ctx);
						ctx.startService(new Intent(ctx, RecomUpdater.class));
					}

			// The broadcast goes out only when this app's own record was updated, not when only
			// pictures changed.
			if (up)
				ctx.sendBroadcast(new Intent("a4u_config_updated"));

		} catch (Exception er) {
			// Any failure that reaches here is reported as an analytics event instead of ending
			// the task with an exception.
			AnalyticsTracker.getInstance(ctx).trackEvent(
					"Exception", "A4UD_update",
					er.getMessage(), 1L);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		running=true;
	}
}
