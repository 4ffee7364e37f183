/*
 * Callback handed a MapElevationChartModel when an elevation position is to be shown.
 */
package com.dranotia.skitracker.interfaces;

import com.dranotia.skitracker.models.MapElevationChartModel;

public interface ElevationChartCallbacks {
    void onElevationPositionShow(MapElevationChartModel mapElevationChartModel);
}
