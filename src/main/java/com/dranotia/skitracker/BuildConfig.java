package com.dranotia.skitracker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dranotia.skitracker";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "play";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.3.1";
}
