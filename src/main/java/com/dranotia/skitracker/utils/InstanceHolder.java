/*
 * Holds one SessionDraft for the whole process in a lazily created singleton; callers get the
 * shared holder through getInstance, then store or read the draft with the setter and getter.
 */
package com.dranotia.skitracker.utils;

import app.session.SessionDraft;

public class InstanceHolder {
    private static InstanceHolder instance;
    private SessionDraft profile;

    public static InstanceHolder getInstance() {
        if (instance == null) {
            instance = new InstanceHolder();
        }
        return instance;
    }

    public SessionDraft getProfile() {
        return profile;
    }

    public void setProfile(SessionDraft profile) {
        this.profile = profile;
    }
}
