package listeners;

public interface SensorResetListener {
    void onResetLocation(boolean showPowerDialog);

    void onResetLocationSecondary(boolean showPowerDialog);

    void onResetGps(boolean showPowerDialog);

    void onResetBarometer(boolean showPowerDialog);

    void onResetBarometerSecondary(boolean showPowerDialog);
}
