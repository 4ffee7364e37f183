package sensors;

import config.PressureSource;
import gps.SpeedSample;
import gps.WeatherData;

public interface SensorCallback {
    void onVelocityChanged(SpeedSample sample, SpeedSample previous, float value);

    void onPressureReading(double pressure, PressureSource source);

    void onWeatherData(WeatherData weather);

    void onPressureUpdate(double altitude, boolean hasSensor);
}
