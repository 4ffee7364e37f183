/*
 * Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump, not served here):
 * only the members the app calls. The form has no user: it answers what StandInConsent says
 * and writes the IAB TCF keys to the default preferences, as the real SDK does, so the answer is kept.
 */
package com.google.android.ump;

/** What the stand-in answers; a test's own call may change it. */
public final class StandInConsent {
    /** Whether GDPR applies to this user. */
    public static boolean gdprApplies = true;
    /** The answer the consent form gives: consent to all purposes and vendors, or refuse. */
    public static boolean userConsents = false;
    /** 0 lets the requests succeed; any other value is the error code they fail with. */
    public static int errorCode = 0;

    private StandInConsent() {
    }

    public static void reset() {
        gdprApplies = true;
        userConsents = false;
        errorCode = 0;
    }
}
