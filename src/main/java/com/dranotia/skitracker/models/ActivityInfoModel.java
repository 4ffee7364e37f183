/*
 * Mutable holder for an activity's descriptive data: three alternative names, a description, the
 * chosen name kind, the activity type and a location. All fields except location are set by the
 * constructor. Location stays null until setLocation is called.
 */
package com.dranotia.skitracker.models;

import android.util.Log;

import com.dranotia.skitracker.enums.ActivityType;

public class ActivityInfoModel {

    /**
     * One constant per name field below. This class only stores the choice and never uses it to
     * pick a name.
     */
    public enum ActivityNameType { DATE_AND_TIME, LOCATION_NAME, MY_NAME };

    private String activityNameMyName;
    private String activityNameDateAndTime;
    private String activityNameLocation;
    private String activityDescription;
    private ActivityNameType activityNameType;
    private ActivityType activityType;
    private String location;

    /**
     * The location field is not a parameter, so it starts as null.
     */
    public ActivityInfoModel(
            String activityNameMyName,
            String activityNameDateAndTime,
            String activityNameLocation,
            String activityDescription,
            ActivityNameType activityNameType,
            ActivityType activityType
    ) {
        this.activityNameMyName = activityNameMyName;
        this.activityNameDateAndTime = activityNameDateAndTime;
        this.activityNameLocation = activityNameLocation;
        this.activityDescription = activityDescription;
        this.activityNameType = activityNameType;
        this.activityType = activityType;
    }

    public void setActivityNameMyName(String activityNameMyName) {
        // Logs each new custom name at debug level under the tag SkiTrackerDb before storing it. A
        // null name is logged as the text "null" by string concatenation.
        Log.d("SkiTrackerDb", "setActivityNameMyName: " + activityNameMyName);
        this.activityNameMyName = activityNameMyName;
    }

    public String getActivityNameMyName() {
        return activityNameMyName;
    }

    public void setActivityNameDateAndTime(String activityNameDateAndTime) {
        this.activityNameDateAndTime = activityNameDateAndTime;
    }

    public String getActivityNameDateAndTime() {
        return activityNameDateAndTime;
    }

    public void setActivityNameLocation(String activityNameLocation) {
        this.activityNameLocation = activityNameLocation;
    }

    public String getActivityNameLocation() {
        return activityNameLocation;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    public String getActivityDescription() {
        return activityDescription;
    }

    public void setActivityNameType(ActivityNameType activityNameType) {
        this.activityNameType = activityNameType;
    }

    public ActivityInfoModel.ActivityNameType getActivityNameType() {
        return activityNameType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
