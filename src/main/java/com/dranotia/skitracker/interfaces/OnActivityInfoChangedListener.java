/*
 * Callback that receives the whole ActivityInfoModel in one call.
 */
package com.dranotia.skitracker.interfaces;

import com.dranotia.skitracker.models.ActivityInfoModel;

public interface OnActivityInfoChangedListener {
    void onActivityInfoChanged(ActivityInfoModel activityInfoModel);
}
