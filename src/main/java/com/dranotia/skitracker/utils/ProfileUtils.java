/*
 * Process-wide holder for a single ProfileModel, reached through a lazily created shared instance;
 * the model lives only in memory until set again.
 */
package com.dranotia.skitracker.utils;

import com.dranotia.skitracker.models.ProfileModel;

/**
 * Utility class responsible for holding & retrieving user's profile
 */

public class ProfileUtils {

    private static ProfileUtils profileUtils;

    private ProfileModel profileModel;

    /**
     * Creates the instance on the first call and returns that same object afterwards, without
     * synchronization.
     */
    public static ProfileUtils getInstance() {
        if (profileUtils == null) {
            profileUtils = new ProfileUtils();
        }
        return profileUtils;
    }

    public void setProfileModel(ProfileModel profileModel) {
        this.profileModel = profileModel;
    }

    public ProfileModel getProfileModel() {
        return this.profileModel;
    }

}
