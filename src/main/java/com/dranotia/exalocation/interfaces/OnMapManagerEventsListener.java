/*
 * Callbacks that deliver updated route and marker models from the map layer, and a new route
 * distance whenever that distance changes.
 */
package com.dranotia.exalocation.interfaces;

import com.dranotia.exalocation.models.MapMarkerDbModel;
import com.dranotia.exalocation.models.MapRouteDbModel;

public interface OnMapManagerEventsListener {
    void onRouteUpdate(MapRouteDbModel routeModel);
    void onMarkerUpdate(MapMarkerDbModel markerModel);
    void onRouteDistanceChanged(float distance);
}
