package com.dranotia.skitracker.utils;

import app.session.SessionDraft;

/** The user's profile from the database, loaded once when the service starts. */
public class SettingsCache {

    private static SettingsCache instance;
    private SessionDraft profile;

    public static synchronized SettingsCache getInstance() {
        if (instance == null) {
            instance = new SettingsCache();
        }
        return instance;
    }

    public synchronized void load(SessionDraft profile) {
        this.profile = profile;
    }
}
