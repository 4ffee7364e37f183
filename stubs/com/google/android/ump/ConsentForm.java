/*
 * Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump, not served here):
 * only the members the app calls. The form has no user: it answers what StandInConsent says
 * and writes the IAB TCF keys to the default preferences, as the real SDK does, so the answer is kept.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentForm(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The user answers at once; the answer is written as TCF strings and the status becomes OBTAINED. */
    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            char bit = StandInConsent.userConsents ? '1' : '0';
            char[] purposes = new char[11];
            char[] vendors = new char[1000];
            Arrays.fill(purposes, bit);
            Arrays.fill(vendors, bit);
            prefs.edit()
                    .putInt("IABTCF_gdprApplies", StandInConsent.gdprApplies ? 1 : 0)
                    .putString("IABTCF_PurposeConsents", new String(purposes))
                    .putString("IABTCF_PurposeLegitimateInterests", new String(purposes))
                    .putString("IABTCF_VendorConsents", new String(vendors))
                    .putString("IABTCF_VendorLegitimateInterests", new String(vendors))
                    .putInt(ConsentInformation.KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED)
                    .commit();
            listener.onConsentFormDismissed(null);
        });
    }
}
