/*
 * Checks, after a delay, whether a recommended app package was installed, and reports the outcome.
 * scheduleVerification either tracks "already installed" at once or sets a one-shot alarm that
 * broadcasts back to this receiver three minutes later. If the package is still missing on that
 * first firing, onReceive schedules one more check seven minutes later and tracks "not installed"
 * only on the second firing. On install, reportAction stores an action report and, when online,
 * posts every stored report on a background thread. Preference values are read lazily and cached
 * in instance fields.
 */
package com.rennenia.applib.a4u;

import app.recommend.AdUnitLoader;

import app.config.AnalyticsTracker;
import app.config.AppUtils;

import ads.banner.UrlStreams;

import reports.ActionRecord;
import app.sync.FeatureSyncTask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A4UInstallVerifier extends BroadcastReceiver {
	private static String TAG = "APPLIB/APPS 4 YOU";
	private SharedPreferences prefs = null;
    private final String reportUrl = "https://reports.example/mobile/action_report.php";
    /**
     * Bit tested in the "Feat" preference by isFeatureEnabled.
     */
    private int featureMask = 1;
    /**
     * -5 marks "not loaded yet"; the stored preference defaults to -1, which reportAction treats
     * as off because it requires a value of 0 or more.
     */
    private int appsForYouMethod = -5;
	
	public A4UInstallVerifier() {
		super();
	}

	public static void scheduleVerification(Context context, String packageName, String method) {
		Intent alarmIntent = null;
		AlarmManager scheduler = null;
		PendingIntent scheduledIntent = null;
		if (A4UInstallVerifier.isPackageInstalled(context, packageName)) {
			// "METHOD_FA4U" maps to FrontApps4You and any other value maps to Apps4You; method
			// must not be null.
			String method_s = (method.equals("METHOD_FA4U") ? "FrontApps4You" : "Apps4You" );
			logEvent("installed"+packageName);
			AnalyticsTracker.getInstance(context).trackEvent(method_s, "already installed", packageName, 1L);		
		} else {
			scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = new Intent(context, A4UInstallVerifier.class);
			// Lowercased because isPackageInstalled matches with a case-sensitive contains.
			alarmIntent.putExtra("APP_PACKAGE", packageName.toLowerCase());
			alarmIntent.putExtra("AD_METHOD", method);
			// Records the sending app so that onReceive ignores alarms whose SND_PKG differs from
			// the receiving app's package.
			alarmIntent.putExtra("SND_PKG", context.getPackageName());
			alarmIntent.putExtra("FIRST_TIME", "FIRST_TIME");
			scheduledIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() / 1000, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
 			// Fires 3*60*1000 = 180000 ms (three minutes) from now and wakes the device.
 			scheduler.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3*60*1000, scheduledIntent);	 			
		}
	}
	
	/**
	 * Loads preferences once per receiver instance and reuses them afterwards.
	 */
	private SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = AppUtils.getPreferences(context);
		}
		return prefs;
	}
	
    private int getAppsForYouMethod(Context context) {
    	if (appsForYouMethod == -5) {
    		appsForYouMethod = this.getPrefs(context).getInt("APPSFORYOUMETHOD", -1);
    	}
    	return appsForYouMethod;
    }
	
	private static boolean isPackageInstalled(Context context, String pckgName) {
		List<ApplicationInfo> installedPackages;
		boolean result = false;
		
		final String packageName = pckgName;
		// Returns false when the list is empty or has no match.
		installedPackages = AppUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
		Iterator<ApplicationInfo> iterator = installedPackages.iterator();
		while (iterator.hasNext()) {
			ApplicationInfo applicationInfo = iterator.next();
			// System apps and updated system apps are skipped, so only user-installed packages
			// count.
			if ( ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) ){
				// Substring match, so "com.foo" also matches an installed "com.foo.bar".
				if	( applicationInfo.packageName.contains(packageName) ) {
					result = true;
					break;							
				} 
			}
		}
		
		return result;		
	}
	
    private boolean isFeatureEnabled(Context context) {
    	boolean result = false;
    	
    	// The default 14 is binary 1110, so 14 & 1 = 0 and the feature is off unless a stored
    	// value sets bit 0.
    	int features = this.getPrefs(context).getInt("Feat", 14);
    	
    	result = ( (features & featureMask) == featureMask );
    	
    	return result;
    }	
	
	private static void logEvent(String message) {
	}
	
    /**
     * Does nothing unless the feature bit is set and the stored method is 0 or more; a null
     * tracker only skips the analytics call.
     */
    private void reportAction(Context context, AnalyticsTracker tracker, int method, String action, String packageName) {
    	if ( isFeatureEnabled(context) && getAppsForYouMethod(context) >= 0 ) {
	    	if (tracker != null) {
	    		tracker.trackRecommendation(method, action, packageName, 1L);
	    	}
	     	AdUnitLoader.insertActionReport(context, method, action, packageName);
	     	if (AppUtils.isOnline(context)) {
	     		// The network post runs on a new thread rather than on the thread calling
	     		// onReceive.
	     		new Thread(() -> sendReport(context)).start();
	     	}
    	}		
	}	
	
    private void sendReport(Context context) {
		// Sends every stored report, not just the one just inserted.
		ActionRecord[] actionRec = AdUnitLoader.getActionReports(context);
    	try {
			JSONObject outObj = new JSONObject();
			JSONObject report = new JSONObject();
			JSONArray actions = new JSONArray();
			
			if ( (actionRec != null) && (actionRec.length > 0)  ){
				for (ActionRecord rec : actionRec) {
					JSONObject action = new JSONObject();
					action.put("Method", rec.method);
					action.put("Action", rec.action);
					action.put("Package", rec.packageName);
					actions.put(action);
				}
				report.put("actions", actions);				
			}
			// With no stored reports, "report" is posted as an empty object.
			outObj.put("report", report);
			
			// send data
			HashMap<String,String> headers = new HashMap<String,String>();
			// The whole JSON payload is passed as a header value named "report".
			headers.put("report", outObj.toString());
			
			InputStream inStream = UrlStreams.openPostStream(reportUrl, TAG, headers);
			if (inStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "iso-8859-1"), 8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			      sb.append(line + "\n");
			    }
			    inStream.close();
			    String result = sb.toString();

				JSONObject inObj = new JSONObject(result);
				// Stored reports are cleared only when the response has result equal to 1;
				// otherwise they stay for the next send.
				if (inObj.has("result") && (inObj.getInt("result") == 1)) {
					AdUnitLoader.clearActionReports(context);
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("APP_PACKAGE");
		String rawMethod = intent.getStringExtra("AD_METHOD");
		String sndPackageName = intent.getStringExtra("SND_PKG");
		String appPackageName = context.getPackageName();
		
		// Requires all three extras, a sender matching this app, and a package name longer than
		// one character.
		if ((packageName != null ) && (rawMethod != null) && (sndPackageName !=null) && (sndPackageName.equals(appPackageName)) && (packageName.length()>1)) {
			String method = (rawMethod.equals("METHOD_FA4U") ? "FrontApps4You" : "Apps4You" );
			AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);

            if (A4UInstallVerifier.isPackageInstalled(context, packageName) )
			{
                // Reports the method stored in preferences, not the AD_METHOD extra.
                reportAction(context, tracker, getAppsForYouMethod(context), "INSTALLED", String.valueOf(packageName));
				logEvent("installed"+packageName);
        		tracker.trackEvent(method, "installed", packageName, 1L);
				// Starts a feature sync only when the feature bit is set and the device is online.
				if ( isFeatureEnabled(context) && AppUtils.isOnline(context) ) {
        			// report reinstalled packages
        	        new FeatureSyncTask(context).start();
        		}
			}
			else
			{
				String firstTime = intent.getStringExtra("FIRST_TIME");
				// First firing: schedule a second check 7*60*1000 = 420000 ms later, ten minutes
				// after scheduling in total.
				if ((firstTime != null) && (firstTime.equals("FIRST_TIME")))
				{
					AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent = new Intent(context, A4UInstallVerifier.class);
					alarmIntent.putExtra("APP_PACKAGE", packageName);
					alarmIntent.putExtra("AD_METHOD", rawMethod);
					alarmIntent.putExtra("SND_PKG", sndPackageName);
					// "NOT" makes the second firing fall through to the not-installed branch
					// instead of rescheduling again.
					alarmIntent.putExtra("FIRST_TIME", "NOT");
					PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() / 1000, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
					scheduler.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+7*60*1000, scheduledIntent);
				}
				else{
					logEvent("not installed"+packageName);
					tracker.trackEvent(method, "not installed", packageName, 1L);
				}
			}
		}
	}

}
