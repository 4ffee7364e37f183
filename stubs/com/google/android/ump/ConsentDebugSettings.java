/*
 * Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump, not served here):
 * only the members the app calls. The form has no user: it answers what StandInConsent says
 * and writes the IAB TCF keys to the default preferences, as the real SDK does, so the answer is kept.
 */
package com.google.android.ump;

public class ConsentDebugSettings {
    private final int debugGeography;

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public int getDebugGeography() { return debugGeography; }

    public static class Builder {
        private int debugGeography;

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
