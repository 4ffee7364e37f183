/*
 * Chooses one promoted app for a full-screen dialog in the background, skipping any app already
 * installed on the device. doInBackground walks this app's database list for the current country
 * from a rotation index kept in shared preferences, then falls back to AppLibConfig's default
 * rotation. onPostExecute wraps a found app in a FrontApp4YouDialog and passes it, with the
 * constructor's display flag, to the subclass's onDialogLoaded; nothing is delivered when no app
 * qualifies.
 */
package com.rennenia.applib.fa4u;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.a4u.AppDescription;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;

import java.util.List;

public abstract class FA4UDataLoader extends AsyncTask<Void, Void, FrontApp4You>{

	/**
	 * Preferences key holding the position in the database list where the next load starts.
	 */
	public static final String LAST_FA4U_INDEX = "last_fa4u_index";
	private boolean display;
	private Context context;
	private SharedPreferences prefs;
	
	public FA4UDataLoader(Context context, boolean display) {
		this.context = context;
		this.display = display;
	}
	
	public abstract void onDialogLoaded(FrontApp4YouDialog dialog, boolean display);

	/**
	 * Loaded on first use and reused for every read and write of the rotation index.
	 */
	private SharedPreferences getPrefs() {
		if(prefs == null){
			prefs = Settings.getPrefs(context);
		}
		return prefs;
	}
	
	// True only for an existing app that is not yet installed on the device
	private boolean verifyApp(List<ApplicationInfo> list, FrontApp4You app){
		if(app != null){
			for(ApplicationInfo i : list){
				if(i.packageName.equals(app.getPackageName())){
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected FrontApp4You doInBackground(Void... params) {
		int appID = AppDescription.getIdFromPackage(context);
		appID += 4096;
		// First two characters of the locale, uppercased; for example "en_US" gives "EN".
		String country = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
		int lastFA4UIndex = getPrefs().getInt(LAST_FA4U_INDEX, 0);
		int[] loadedIds = A4UDatabase.getApps4Ulist(context, appID, country);
		List<ApplicationInfo> appsOnDevice = Settings.getInstalledPackages(context, PackageManager.GET_META_DATA);
		if (loadedIds != null && loadedIds.length > 0) {
			for (int i = 0; i < loadedIds.length; i++) {
				// Wraps inside the loop, so with 3 ids and a stored index of 5 the first try reads
				// loadedIds[0]; at most loadedIds.length entries are tried.
				if (lastFA4UIndex >= loadedIds.length) {
					lastFA4UIndex = 0;
				}
				int id = loadedIds[lastFA4UIndex];
				id += 4096;
				FrontApp4You fa = A4UDatabase.getFrontApp4You(context, id);
				lastFA4UIndex++;
				// Saved after every try, so the next run starts past the last entry tried even
				// when that entry was rejected as installed.
				getPrefs().edit().putInt(LAST_FA4U_INDEX, lastFA4UIndex).commit();
				if(verifyApp(appsOnDevice, fa)){
					return fa;
				}
			}
		}
		FrontApp4You fa = AppLibConfig.getInstance(context).getNextDefaultFrontApp4You(context);
		if(verifyApp(appsOnDevice, fa)){
			return fa;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(FrontApp4You result) {
		if(result != null){
			onDialogLoaded(new FrontApp4YouDialog(context, result), display);
		}
		super.onPostExecute(result);
	}
}
