package com.dranotia.skitracker.activities;

import app.config.AppUtils;

import com.dranotia.skitracker.pro.ProActivity;

/** The Pro screen as the message dialog's "free" variant answers it: allow or turn off usage tracking. */
public class PremiumActivity extends ProActivity {

    public void onPermissionGranted() {
        AppUtils.setTrackingEnabled(this, true);
    }

    public void trackTurnedOff() {
        AppUtils.setTrackingEnabled(this, false);
    }
}
