/*
 * Runs in the background to sync app metadata, ads and translations from a remote sync endpoint
 * into AppDatabase, refresh cached promo images, and possibly start the recommendation service.
 * update drives the flow on the worker thread. It first does a full sync for the host package,
 * then a light sync and image freshness check for each app in the category and in the category
 * offset by 4096. It then checks whether recommendations are due and broadcasts if the full sync
 * stored anything. Server settings go into shared preferences and are read back to gate the app
 * list and recommendations. Each image is fetched by a nested ImageDownloadTask and saved as pic
 * plus id in the private apps4u directory.
 */
package com.rennenia.applib.a4u;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import lib.core.base.R;
import lib.core.base.net.NetUtils;
import lib.core.base.util.Analytics;
import lib.core.base.util.AppPrefs;

import com.rennenia.applib.recom.RecomUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ApplySharedPref")
public class A4UDownloader extends AsyncTask<Context, Void, Void> {

    /**
     * Static, so it is shared by every instance; it is true from onPreExecute until onPostExecute
     * of whichever task last ran either callback.
     */
    private static boolean running = false;

    /**
     * Used by doInBackground; syncApp maps 2 to "AM", 1 to "SA", and anything else to "GP".
     */
    private byte mode;
    /**
     * Filled lazily by getPrefs, so reach it through that method rather than directly.
     */
    private SharedPreferences prefs;


    public A4UDownloader(byte mode) {
        this.mode = mode;
    }

    private void startRecomUpdater(Context context) {
        // The timestamp is written before the service starts, so shouldRegenerateRecom measures
        // the next interval from this launch.
        getPrefs(context).edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        Intent i = new Intent(context, RecomUpdater.class);
        context.startService(i);
    }

    private void downloadFa4uImages(Context context, int catid, byte mode) {
        // Takes the first two characters of the locale string, upper-cased; for example "en_US"
        // becomes "EN", which filters the ids in the database.
        String language = context.getResources().getConfiguration().locale.toString()
                .substring(0,2).toUpperCase();

        int apps[] = AppDatabase.getAppIds(context, catid, language);
        if(apps!=null) {
            for (int k : apps) {
                // A light sync refreshes the app's database row before its image is checked; its
                // result is ignored.
                syncApp(context, k, mode, false);
                // FA4U images are stored under ids offset by 4096
                k+=4096;
                JSONObject mtimeObj = new JsonHttpClient().request("https://api.appstore.example/fa4u/mtime.php", new String[]{"AppId"}, new String[]{"" + k});
                // With mtime at Long.MAX_VALUE and ltime at 0, any missing response, missing field
                // or parse failure makes ltime < mtime, so the image is downloaded.
                long mtime = Long.MAX_VALUE;
                long ltime = 0;
                if (mtimeObj != null && mtimeObj.has("mtime")) {
                    try {
                        mtime = mtimeObj.getLong("mtime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File file = new File(dir, "pic" + k);
                    if (file.exists()) {
                        ltime = file.lastModified();
                    }
                }
                // Downloads when the local file is older than the server time or absent; for
                // example, a file dated 500 against a server mtime of 900 is refetched.
                if (ltime < mtime) {
                    Log.d("DownImg", "FA4U Downloadin");
                    // The fitScreen flag makes the task scale tall images to the screen height,
                    // and they are saved as JPEG.
                    new ImageDownloadTask(context, "https://api.appstore.example/fa4u/pic", Bitmap.CompressFormat.JPEG, k, true)
                            .execute();
                } else {
                    Log.d("DownImg", "NOT");
                }
            }
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * In full mode the request identifies the host by package name and versions, and app_id is not
     * sent; in light mode only app_id is sent. Both modes send the stored version, so the server
     * can answer type 1 only when there is something newer.
     */
    private boolean syncApp(Context context, int app_id, byte mode, boolean full) {
        int mAppVer = AppDatabase.getAppVersion(context, app_id);
        String package_name = null;
        int applib_version = 0;
        int app_version_code = 0;
        String app_version_name = null;

        JsonHttpClient syncClient = new JsonHttpClient();
        JSONObject res;
        String platform = "GP";
        switch (mode) {
            case 2:
                platform = "AM";
                break;
            case 1:
                platform = "SA";
                break;
            case 0:
            default:
                platform = "GP";
        }

        if(full) {
            package_name = context.getPackageName();
            applib_version = context.getResources().getInteger(R.integer.applib_version);
            app_version_code = getVersionCode(context);
            app_version_name = getVersionName(context);

            res = syncClient.request(
                    "https://api.appstore.example/mobile/sync.php",
                    new String[]{"Package", "ver", "myself", "Platform", "ApplibVersion", "versionCode", "versionName"},
                    new String[]{"" + package_name, "" + mAppVer, "1", platform,
                            "" + applib_version, "" + app_version_code, app_version_name});
        } else {
            res = syncClient.request(
                    "https://api.appstore.example/mobile/sync.php",
                    new String[]{"appid", "ver", "myself", "Platform"},
                    new String[]{"" + app_id, "" + mAppVer, "0", platform});
        }

        try {
            // If the request yielded null, this dereference throws, and the catch below returns
            // false.
            JSONObject jobj = res.getJSONObject("result");

            if (jobj.getInt("type") != 1) {
                Log.d("Downloader ", "Nothing to update");
                return false;
            }
            JSONObject app = res.getJSONObject("app");
            AppInfo info;
            if(full) {
                info = AppInfo.fromFullJson(app);
            } else {
                info = AppInfo.fromJson(app);
            }

            // Deleting the existing row before inserting makes this a replace rather than a
            // duplicate.
            AppDatabase.execSql(context, info.getDeleteSql());
            AppDatabase.insert(context,"Apps", info.toContentValues());

            if(full) {
                if(app != null) {
                    // AutoRecomTimeout is only stored when Feat is present; the server value is in
                    // seconds and is stored in milliseconds, so 3600 becomes 3600000, with a
                    // default of one day.
                    if(app.has("Feat")) {
                        int feat = app.getInt("Feat");
                        getPrefs(context).edit().putInt("Feat", feat).commit();

                        SharedPreferences.Editor e = getPrefs(context).edit();
                        e = app.has("AutoRecomTimeout")?
                                e.putLong("AutoRecomTimeout", app.getLong("AutoRecomTimeout")*1000) :
                                e.putLong("AutoRecomTimeout", 60*60*24*1000);

                        e.commit();
                    }
                    // UpdateDelay is converted from seconds to milliseconds in the same way.
                    if(app.has("UpdateDelay"))
                        getPrefs(context).edit().putLong("UpdateDelay", app.getLong("UpdateDelay")*1000).commit();
                }

                if(res.has("ads")) {
                    // The whole ads table is cleared first, so the server list replaces it
                    // entirely; a malformed entry is logged and skipped while the rest are still
                    // inserted.
                    AppDatabase.execSql(context, "DELETE FROM Advertisments");
                    JSONArray ads = res.getJSONArray("ads");
                    for(int i=0; i<ads.length(); ++i) {
                        try {
                            ContentValues cv = new AdvertisementValues(ads.getJSONObject(i)).toContentValues();
                            AppDatabase.insert(context,"Advertisments", cv);
                        } catch (JSONException e) {
                            Log.e("Ads", "Error encoding ads: "+e.getLocalizedMessage());
                        }
                    }
                }

            }

            if(res.has("trans")) {
                JSONArray trans = res.getJSONArray("trans");
                for (int i = 0; i < trans.length(); ++i) {
                    info.addTranslation(trans.getJSONObject(i));
                }
                // Old translations for this app are removed only when the response carries a
                // "trans" array, even an empty one; new ones are inserted only if
                // getTranslationValues returns non-null.
                AppDatabase.execSql(context, info.getDeleteTranslationsSql());
                ContentValues cvs[] = info.getTranslationValues();
                if(cvs != null) {
                    AppDatabase.insertAll(context, "Translations", cvs);
                }
            }

            return true;

        } catch (Exception e) {
            Log.w("Downloader err", "Error durning download: "+e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Falls back to 0 if the package lookup fails; getVersionName below falls back to "0".
     */
    private int getVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void downloadAppImages(Context context, int catid, byte mode) {
        String language = context.getResources().getConfiguration().locale.toString()
                .substring(0,2).toUpperCase();

        int[] apps = null;

        // The stored APPSFORYOULIST is used only when bit 0 of Feat is set and the string is
        // longer than two characters; otherwise, or if parsing yields no ids, the database list
        // for the locale is used.
        if(hasFeatureFlag(context)) {
            SharedPreferences prefs = getPrefs(context);
            String list = prefs.getString("APPSFORYOULIST", "");
            if (list.length() > 2) {
                apps = AppInfo.parseAppList(list, catid);
            }
        }
        if(apps==null || apps.length == 0) {
            apps = AppDatabase.getAppIds(context, catid, language);
        }
        if(apps!=null) {
            for (int k : apps) {
                syncApp(context, k, mode, false);
                JSONObject mtimeObj = new JsonHttpClient().request("https://api.appstore.example/imgs/mtime.php", new String[]{"AppId"}, new String[]{"" + k});
                long mtime = Long.MAX_VALUE;
                long ltime = 0;
                if (mtimeObj != null && mtimeObj.has("mtime")) {
                    try {
                        mtime = mtimeObj.getLong("mtime");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File file = new File(dir, "pic" + k);
                    if (file.exists()) {
                        ltime = file.lastModified();
                    }
                }
                if (ltime < mtime) {
                    Log.d("DownImg", "Downloadin");
                    // Uses the constructor without fitScreen, so app images are saved as PNG
                    // without scaling.
                    new ImageDownloadTask(context, "https://api.appstore.example/imgs/pic", Bitmap.CompressFormat.PNG, k).execute();
                } else {
                    Log.d("DownImg", "NOT");
                }
            }
        }
    }

    private String getVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception e) {
            return "0";
        }
    }

    private long getAutoRecomTimeout(Context context) {
        return getPrefs(context).getLong("AutoRecomTimeout", 60*60*24*1000);
    }

    private SharedPreferences getPrefs(Context context) {
        if(prefs == null) {
            prefs = AppPrefs.getPreferences(context);
        }
        return prefs;
    }
    private boolean hasFeatureFlag(Context context) {
        // The default 14 has bit 0 clear, so the flag is off until the server stores a Feat with
        // bit 0 set, for example 15.
        int feat = getPrefs(context).getInt("Feat", 14);
        return (feat & 1) == 1;
    }
    private boolean shouldRegenerateRecom(Context context) {
        if(hasFeatureFlag(context)) {
            SharedPreferences prefs = getPrefs(context);
            // A missing timestamp defaults to 0, so the elapsed time is huge and the first check
            // after the flag is enabled returns true.
            long lastGeneration = prefs.getLong("LAST_RECOM_GENERATION", 0);
            long timeSinceLastGeneration = System.currentTimeMillis() - lastGeneration;
            return timeSinceLastGeneration > getAutoRecomTimeout(context);
        }
        return false;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        if(contexts != null && contexts.length > 0) {
            update(contexts[0], mode);
        }
        return null;
    }

    public void update(Context context, byte mode) {
        try {
            // The category id is passed only to fill the parameter; full mode sends the package
            // name instead.
            boolean updated = syncApp(context, AppInfo.getCategoryId(context), mode, true);
            int catid = AppInfo.getCategoryId(context);
            downloadAppImages(context, catid, mode);
            // The offset of 4096 matches the per-app id offset used inside downloadFa4uImages.
            downloadFa4uImages(context, catid+4096, mode);
            //Generate reccomendation if conditions are fulfilled
            if(hasFeatureFlag(context)) {
                if(AppPrefs.isRecomEnabled(context)) {
                    if (shouldRegenerateRecom(context)) {
                        startRecomUpdater(context);
                    }
                }
            }
            if(updated) {
                context.sendBroadcast(new Intent("a4u_config_updated"));
            }
        } catch (Exception e) {
            // Any exception aborts the remaining steps and is reported as an analytics event
            // instead of propagating.
            Analytics.getInstance(context).logEvent("Exception", "A4UD_update", e.getMessage(), 1L);
        }
        return;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        running = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
    }

    static private class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private int appId;
        private String url;
        private Bitmap.CompressFormat format;
        /**
         * Left null by the four-argument constructor, which disables scaling in doInBackground.
         */
        DisplayMetrics displayMetrics = null;


        ImageDownloadTask(Context context, String url, Bitmap.CompressFormat format, int appId) {
            this.context = context;
            this.appId = appId;
            this.url = url;
            this.format = format;
        }

        ImageDownloadTask(Context context, String url, Bitmap.CompressFormat format, int appId, boolean fitScreen) {
            this.context = context;
            this.appId = appId;
            this.url = url;
            this.format = format;
            if(fitScreen) {
                displayMetrics = this.context.getResources().getDisplayMetrics();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result;

            try {
                // The URL is the base plus the decimal id, so the FA4U base with id 4101 requests
                // pic4101.
                InputStream in = NetUtils.openStream(url + appId);
                if (in == null) {
                    result = null;
                } else {
                    result = BitmapFactory.decodeStream(in);
                    try {
                        in.close();
                        // A closing failure also skips scaling, because both are in the same try
                        // block.
                        if(displayMetrics != null && result != null) {
                            if(result.getHeight() > displayMetrics.heightPixels) {
                                // Scaling keeps the aspect ratio; for example, a 1000x2000 image
                                // on a 1920-pixel-high screen has a ratio of 0.5 and becomes
                                // 960x1920.
                                float ratio = ((float) result.getWidth()/result.getHeight());
                                result = Bitmap.createScaledBitmap(
                                       result, (int)(displayMetrics.heightPixels * ratio), displayMetrics.heightPixels, false);
                            }
                        }
                    } catch (Exception ex) {

                    }
                }

                if (result != null) {
                   FileOutputStream out = null;
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File oldFile = new File(dir, "pic" + appId);
                    // The old file is removed before the new one is written under the same name,
                    // so its lastModified becomes the new local time compared in the mtime check.
                    oldFile.delete();
                    File file = new File(dir, "pic" + appId);
                    out = new FileOutputStream(file);
                    // Quality 100 gives the best JPEG output; PNG is lossless and ignores this
                    // value.
                    result.compress(format, 100, out);
                    out.close();
                }
            } catch (Exception e) {
            }
            // The bitmap is only written to disk and null is always returned, so onPostExecute
            // receives nothing to display.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap v) {
            super.onPostExecute(v);
        }
    }
}
