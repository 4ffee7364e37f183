package listeners;

import com.dranotia.skitracker.enums.StatType;

/** The stats cards' actions: reset a location or altitude source, or a card tapped. */
public interface SensorResetListener {
    void onResetLocation(boolean showPowerDialog);

    void onResetLocationSecondary(boolean showPowerDialog);

    void onResetGps(boolean showPowerDialog);

    void onResetBarometer(boolean showPowerDialog);

    void onResetBarometerSecondary(boolean showPowerDialog);

    void onCardClicked(StatType type);
}
