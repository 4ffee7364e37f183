/*
 * Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump, not served here):
 * only the members the app calls. The form has no user: it answers what StandInConsent says
 * and writes the IAB TCF keys to the default preferences, as the real SDK does, so the answer is kept.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(boolean underAge, ConsentDebugSettings debugSettings) {
        this.tagForUnderAgeOfConsent = underAge;
        this.debugSettings = debugSettings;
    }

    public boolean isTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }

    public static class Builder {
        private boolean underAge;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAge, debugSettings);
        }
    }
}
