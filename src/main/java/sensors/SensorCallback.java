package sensors;

import config.PressureSource;
import gps.SpeedSample;
import gps.WeatherData;

public interface SensorCallback {
    void onVelocityChanged(SpeedSample sample, SpeedSample previous, float value);

    /** The speed of the last GPS sample, in km/h. */
    void onGpsSpeed(float speed);

    void onPressureReading(double pressure, PressureSource source);

    void onWeatherData(WeatherData weather);

    void onPressureUpdate(double altitude, boolean hasSensor);
}
