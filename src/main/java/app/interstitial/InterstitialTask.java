package app.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.config.AppUtils;
import app.recommend.AdUnitLoader;
import com.rennenia.applib.fa4u.FrontApp4You;

import java.util.List;

/**
 * Picks the next synced full-screen app promotion ("front app for you") whose app is not
 * installed yet and hands it on as a dialog.
 */
public abstract class InterstitialTask extends AsyncTask<Void, Void, FrontApp4You> {
    public static final String LAST_FA4U_INDEX = "last_fa4u_index";

    private final Context context;
    private final boolean instantStart;

    public InterstitialTask(Context context, boolean instantStart) {
        this.context = context;
        this.instantStart = instantStart;
    }

    public abstract void onResult(InterstitialResult result, boolean instantStart);

    private static boolean isNotInstalled(List<ApplicationInfo> installed, FrontApp4You app) {
        if (app == null) {
            return false;
        }
        for (ApplicationInfo info : installed) {
            if (info.packageName.equals(app.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected FrontApp4You doInBackground(Void... params) {
        SharedPreferences prefs = AppUtils.getPrefs(context);
        int appId = AdUnitLoader.getOwnAppId(context) + 4096;
        String language = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        int lastIndex = prefs.getInt(LAST_FA4U_INDEX, 0);
        int[] ids = AdUnitLoader.getAppListIds(context, appId, language);
        List<ApplicationInfo> installed = AppUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (lastIndex >= ids.length) {
                    lastIndex = 0;
                }
                FrontApp4You app = AdUnitLoader.getAppInfo(context, ids[lastIndex] + 4096);
                lastIndex++;
                prefs.edit().putInt(LAST_FA4U_INDEX, lastIndex).commit();
                if (isNotInstalled(installed, app)) {
                    return app;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(FrontApp4You app) {
        if (app != null) {
            onResult(new InterstitialResult(context, app), instantStart);
        }
    }
}
