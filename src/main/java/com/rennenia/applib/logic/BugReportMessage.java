/*
 * Gathers bug report details (package name, a version string, device name, SDK level, and the
 * user's message and address) into six name/value pairs and logs its progress. sendReport returns
 * true once the pairs are built and false if building them throws.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.resources.ResourceIds;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BugReportMessage {

    /**
     * Initial list capacity, matching the six pairs added in sendReport.
     */
    private static final int PARAMS_CNT = 6;
    private static final String APP_ID_TAG = "appID";
    private static final String APP_VERSION_TAG = "appV";
    private static final String DEVICE_TAG = "dev";
    private static final String ANDROID_VERSION_TAG = "andV";
    private static final String USER_MSG_TAG = "msg";
    private static final String USER_MAIL_TAG = "mail";
    private static final String TAG = "BUG_REPORT";

    /**
     * Uppercases only the first character; null or empty input gives "", and "abc" becomes "Abc".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private static String getAppID(Context context) {
        return context.getPackageName();
    }

    private static String getAppVersion(Context context) {
        String result = "-1";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            String code = String.valueOf(pInfo.versionCode);
            // Format is versionName_versionCode_libraryVersion, e.g. "1.2_15_7"; the result stays
            // "-1" if the package lookup fails.
            version = version + "_" + code + "_" + context.getResources().getInteger(ResourceIds.applibVersion);
            result = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it: manufacturer "abc"
        // with model "abc X1" gives "Abc X1", and with model "X1" it also gives "Abc X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static boolean sendReport(Context context, String userMsg, String userMail) {

        try {
            Log.d(TAG, "starting report");
            // Only the report parameters are built here; nothing is transmitted.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(PARAMS_CNT);
            nameValuePairs.add(new BasicNameValuePair(APP_ID_TAG, getAppID(context)));
            nameValuePairs.add(new BasicNameValuePair(APP_VERSION_TAG, getAppVersion(context)));
            nameValuePairs.add(new BasicNameValuePair(DEVICE_TAG, getDeviceName()));
            // The SDK level is an int, so concatenating it with "" turns it into a string.
            nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION_TAG, "" + Build.VERSION.SDK_INT));
            nameValuePairs.add(new BasicNameValuePair(USER_MSG_TAG, userMsg));
            nameValuePairs.add(new BasicNameValuePair(USER_MAIL_TAG, userMail));
            Log.d(TAG, "sending post");

            return true;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }
}
