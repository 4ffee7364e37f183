package sensors;

import playservices.ResolutionLauncher;
import status.SensorStatus;

public interface UsageListener {
    void onSensorsStart();

    void showResolution(ResolutionLauncher launcher);

    void onLocationLost();

    void onSensorStatus(SensorStatus status);
}
