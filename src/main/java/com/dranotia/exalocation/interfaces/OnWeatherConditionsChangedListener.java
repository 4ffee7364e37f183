/*
 * Callback that delivers a new snapshot of weather conditions.
 */
package com.dranotia.exalocation.interfaces;

import com.dranotia.exalocation.models.WeatherConditionsModel;

public interface OnWeatherConditionsChangedListener {
    void onWeatherConditionsChanged(WeatherConditionsModel weatherConditions);
}
