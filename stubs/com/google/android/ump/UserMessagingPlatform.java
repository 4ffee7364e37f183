/*
 * Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump, not served here):
 * only the members the app calls. The form has no user: it answers what StandInConsent says
 * and writes the IAB TCF keys to the default preferences, as the real SDK does, so the answer is kept.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener onSuccess,
                                       final OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StandInConsent.errorCode != 0) {
                onFailure.onConsentFormLoadFailure(new FormError(StandInConsent.errorCode, "Consent form failed to load (stand-in)"));
            } else {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(context));
            }
        });
    }
}
