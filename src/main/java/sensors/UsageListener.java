package sensors;

import playservices.ResolutionLauncher;

public interface UsageListener {
    void onSensorsStart();

    void showResolution(ResolutionLauncher launcher);
}
