/*
 * Shows a status panel with altitude, cadence and power sections, each with an icon, title,
 * subtitle and status text coloured by an integer state code, plus five checkboxes whose values
 * are stored through SettingsPrefs and reported to a StatusListener. Callers push readings through
 * setAltitudeStatus, setCadenceStatus and setPowerStatus; each applies the state unless its
 * section is locked, then calls refreshAllStates. That method re-syncs the checkboxes from
 * preferences and live Wi-Fi and location state. A checkbox click redraws its section at once, may
 * replay the last stored reading, and locks the section for three seconds so incoming updates do
 * not overwrite it. The Wi-Fi check for the power section runs on a single worker thread and posts
 * its result to the main looper.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.config.AppUtils;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.GpsUtils;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TintUtils;
import com.dranotia.skitracker.utils.UnitFormatter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatusDialog extends Dialog implements View.OnClickListener {

    /**
     * Supplies the distance label for the three list texts and formats every reading shown in a
     * status text.
     */
    private final UnitFormatter formatter;

    /**
     * Optional; every callback is guarded by a null check.
     */
    private StatusListener statusListener;
    private final TextView dismissButton;
    private final TextView enableButton;

    private final ImageView altitudeIcon;
    private final ImageView powerIcon;
    private final ImageView cadenceIcon;

    private final TextView altitudeTitle;
    private final TextView powerTitle;
    private final TextView cadenceTitle;

    private final TextView altitudeSubtitle;
    private final TextView powerSubtitle;
    private final TextView cadenceSubtitle;

    private final TextView altitudeStatusText;
    private final TextView powerStatusText;
    private final TextView cadenceStatusText;

    /**
     * Shown in place of the two barometer checkboxes when an accepted altitude update carries
     * status 3.
     */
    private final TextView altitudeHint;

    /**
     * Set in the constructor when location permission is missing; while true, setAltitudeStatus
     * always draws the altitude section as off (state 5).
     */
    private boolean gpsUnavailable = false;

    /** Context passed to the constructor, used for strings and colors. */
    private final Context appContext;

    /**
     * While a flag is true, the matching set...Status method returns at once; the lock methods set
     * it and clear it 3000 ms later.
     */
    private boolean altitudeLocked = false;
    private boolean cadenceLocked = false;
    private boolean powerLocked = false;
    /**
     * Non-null only while an unlock is pending, so repeated clicks inside the window post just one
     * unlock.
     */
    private Handler altitudeHandler;
    private Handler cadenceHandler;
    private Handler powerHandler;
    /**
     * Each checkbox field is bound to a view id with a different name, e.g. checkBox_altitude
     * fills barometerInternetCheckBox and checkBox_heartRate fills locationAltitudeCheckBox;
     * onClick dispatches by id, so read its branches through this mapping.
     */
    private final CheckBox barometerInternetCheckBox;
    private final CheckBox barometerAltitudeCheckBox;
    private final CheckBox gpsAltitudeCheckBox;
    private final CheckBox locationAltitudeCheckBox;
    private final CheckBox locationInternetCheckBox;

    /**
     * -9999 means no reading has arrived yet. A value is stored only by an accepted status 2
     * update (or status 4 for altitude), and click handlers replay it only when it differs from
     * -9999.
     */
    private float altitudeValue = -9999;
    private float cadenceValue = -9999;
    private float powerValue = -9999;

    /** Single-threaded worker for the Wi-Fi check. */
    ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    public StatusDialog(final Context context, ColorTheme colorTheme, StatusListener statusListener) {
        // The window style has two cases: BLACK gets the dark style and every other theme the
        // light one.
        super(context, (colorTheme == ColorTheme.BLACK) ? R.style.DarkDialogTheme : R.style.LightDialogTheme);

        // The content view has to be set before any findViewById below, which finds nothing in an
        // empty dialog.
        setContentView(R.layout.dialog_status);
        setCancelable(true);
        this.appContext = context;
        this.formatter = new UnitFormatter(context);

        // BLACK tints every TextView and CheckBox under status_dialog white; the button colours
        // set just after override that tint for the two buttons.
        if (colorTheme == ColorTheme.BLACK) {
            final int color = ContextCompat.getColor(getContext(), R.color.checkbox_white);
            TintUtils.tintTextViews(findViewById(R.id.status_dialog), color, true);
            TintUtils.tintCheckBoxes(findViewById(R.id.status_dialog), color, true);
        }

        enableButton = (TextView) findViewById(R.id.enableAllButton);
        enableButton.setOnClickListener(this);

        dismissButton = (TextView) findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(this);


        // Button text colour: red for GOLD, white for BLACK, red2 for any other theme.
        if (colorTheme == ColorTheme.GOLD) {
            final int colorId = ContextCompat.getColor(getContext(), R.color.red);
            enableButton.setTextColor(colorId);
            dismissButton.setTextColor(colorId);
        } else if (colorTheme == ColorTheme.BLACK) {
            final int colorId = ContextCompat.getColor(getContext(), R.color.white);
            enableButton.setTextColor(colorId);
            dismissButton.setTextColor(colorId);
        } else {
            final int colorId = ContextCompat.getColor(getContext(), R.color.red2);
            enableButton.setTextColor(colorId);
            dismissButton.setTextColor(colorId);
        }

        barometerInternetCheckBox = findViewById(R.id.checkBox_altitude);
        barometerInternetCheckBox.setOnClickListener(this);
        barometerAltitudeCheckBox = findViewById(R.id.checkBox_barometer);
        barometerAltitudeCheckBox.setOnClickListener(this);
        gpsAltitudeCheckBox = findViewById(R.id.checkBox_location);
        gpsAltitudeCheckBox.setOnClickListener(this);
        locationAltitudeCheckBox = findViewById(R.id.checkBox_heartRate);
        locationAltitudeCheckBox.setOnClickListener(this);
        locationInternetCheckBox = findViewById(R.id.checkBox_cadence);
        locationInternetCheckBox.setOnClickListener(this);

        this.statusListener = statusListener;

        altitudeIcon = (ImageView) findViewById(R.id.altitude_icon);
        powerIcon = (ImageView) findViewById(R.id.power_icon);
        cadenceIcon = (ImageView) findViewById(R.id.cadence_icon);

        altitudeTitle = (TextView) findViewById(R.id.altitude_title);
        powerTitle = (TextView) findViewById(R.id.power_title);
        cadenceTitle = (TextView) findViewById(R.id.cadence_title);

        altitudeSubtitle = (TextView) findViewById(R.id.altitude_subtitle);
        powerSubtitle = (TextView) findViewById(R.id.power_subtitle);
        cadenceSubtitle = (TextView) findViewById(R.id.cadence_subtitle);

        altitudeStatusText = (TextView) findViewById(R.id.altitude_status_text);
        powerStatusText = (TextView) findViewById(R.id.power_status_text);
        cadenceStatusText = (TextView) findViewById(R.id.cadence_status_text);

        altitudeHint = (TextView) findViewById(R.id.altitude_hint);

        // Without location permission the altitude section is shown as unavailable.
        if (!GpsUtils.hasLocationPermission(context)) {
            // This call runs before gpsUnavailable is set, so it still passes through the
            // preference checks, and it already triggers refreshAllStates; every field that
            // touches is assigned above this point.
            setAltitudeStatus(0f, 3);
            gpsUnavailable = true;
        }

        // Each label puts the formatter's distance label into its own string resource;
        // refreshAllStates rebuilds them the same way.
        TextView distanceInRouteText = findViewById(R.id.distance_in_list);
        distanceInRouteText.setText(context.getString(R.string.status_show_distance_in_list, formatter.getDistanceLabel()));

        TextView pressureInRouteText = findViewById(R.id.pressure_in_list);
        pressureInRouteText.setText(context.getString(R.string.status_show_pressure_in_list, formatter.getDistanceLabel()));

        TextView altitudeInRouteText = findViewById(R.id.altitude_in_list);
        altitudeInRouteText.setText(context.getString(R.string.status_show_altitude_in_list, formatter.getDistanceLabel()));
    }

    /** Updates the power status for a given Wi-Fi connection state. */
    private void updatePowerState(boolean wifiEnabled) {
        // No Wi-Fi gives state 0 (inactive); Wi-Fi with either location checkbox unchecked gives
        // state 5 (off). With Wi-Fi and both boxes checked nothing is drawn, leaving what
        // setPowerStatus or a click last set.
        if (!wifiEnabled) {
            applyPowerState(0);
            powerStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
        } else if (!(locationAltitudeCheckBox.isChecked() && locationInternetCheckBox.isChecked())) {
            applyPowerState(5);
            powerStatusText.setText(getContext().getResources().getText(R.string.status_off));
        }
    }

    /** Checks Wi-Fi connectivity on a worker thread and posts the result to the UI thread. */
    private void checkWifiAsync() {
        // Called on workerExecutor so the Wi-Fi query stays off the main thread; only the view
        // update is posted to the main looper, where views may be changed.
        final boolean wifiEnabled = AppUtils.isWifiConnected(getContext());
        new Handler(Looper.getMainLooper()).post(() -> updatePowerState(wifiEnabled));
    }

    /**
     * Re-syncs every checkbox from its stored preference combined with live system state, then
     * redraws the cadence and altitude sections where they are inactive or off and starts the
     * power check. Called after each accepted status update and from show(). For example, a stored
     * true for location internet while Wi-Fi is down shows that box unchecked.
     */
    private void refreshAllStates() {

        // The barometer altitude box is the only one that follows its preference alone, with no
        // system condition.
        barometerAltitudeCheckBox.setChecked(SettingsPrefs.isBarometerAltitude(getContext()));
        gpsAltitudeCheckBox.setChecked(SettingsPrefs.isGpsAltitudeEnabled(getContext()) && GpsUtils.isLocationEnabled(getContext()));
        locationAltitudeCheckBox.setChecked(SettingsPrefs.isLocationAltitudeEnabled(getContext()) && AppUtils.isWifiConnected(getContext()));

        barometerInternetCheckBox.setChecked(SettingsPrefs.isBarometerInternet(getContext()) && AppUtils.isWifiConnected(getContext()));
        locationInternetCheckBox.setChecked(SettingsPrefs.isLocationInternetEnabled(getContext()) && AppUtils.isWifiConnected(getContext()));


        // Cadence becomes inactive (0) when location services are off and off (5) when GPS
        // altitude is disabled; otherwise it keeps the state set elsewhere.
        if (!GpsUtils.isLocationEnabled(getContext())) {
            applyCadenceState(0);
            cadenceStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
        } else if (!SettingsPrefs.isGpsAltitudeEnabled(getContext())) {
            applyCadenceState(5);
            cadenceStatusText.setText(getContext().getResources().getText(R.string.status_off));
        }

        // Offload Wi-Fi check to a worker thread, then update UI
        workerExecutor.execute(this::checkWifiAsync);

        // Altitude: no permission gives 0; barometer altitude on with barometer internet off gives
        // 4 plus the last stored altitude, which is -9999 if none arrived; both on leaves the
        // section as setAltitudeStatus drew it; anything else gives 5.
        if (!GpsUtils.hasLocationPermission(getContext())) {
            applyAltitudeState(0);
            altitudeStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
        } else if (barometerAltitudeCheckBox.isChecked() && !barometerInternetCheckBox.isChecked()) {
            applyAltitudeState(4);
            altitudeStatusText.setText(getContext().getResources().getText(R.string.status_gps) + " " + formatter.formatDistanceOrDash(altitudeValue));
        } else if (barometerAltitudeCheckBox.isChecked() && barometerInternetCheckBox.isChecked()) {
            //already set by listener
        } else {
            applyAltitudeState(5);
            altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
        }

        // Same labels as in the constructor, rebuilt with appContext on every refresh.
        TextView distanceInRouteText = findViewById(R.id.distance_in_list);
        distanceInRouteText.setText(appContext.getString(R.string.status_show_distance_in_list, formatter.getDistanceLabel()));

        TextView pressureInRouteText = findViewById(R.id.pressure_in_list);
        pressureInRouteText.setText(appContext.getString(R.string.status_show_pressure_in_list, formatter.getDistanceLabel()));

        TextView altitudeInRouteText = findViewById(R.id.altitude_in_list);
        altitudeInRouteText.setText(appContext.getString(R.string.status_show_altitude_in_list, formatter.getDistanceLabel()));
    }

    /**
     * One state code colours the icon, subtitle, title and status text of the altitude section;
     * the cadence and power helpers below do the same for their sections.
     */
    private void applyAltitudeState(int state) {
        tintIcon(altitudeIcon, state);
        tintText(altitudeSubtitle, state);
        tintText(altitudeTitle, state);
        tintText(altitudeStatusText, state);
    }

    /**
     * Clears the previous filter, then maps codes: 0 and 5 to gray, 1 and 4 to status_status, 2 to
     * status_sensor, 6 to status_barometer. Code 3 or an unlisted code leaves the icon with no
     * filter.
     */
    private void tintIcon(ImageView icon, int state) {
        icon.clearColorFilter();
        switch (state) {
            case 0:
                icon.setColorFilter(appContext.getResources().getColor(R.color.gray));
                break;
            case 1:
                icon.setColorFilter(appContext.getResources().getColor(R.color.status_status));
                break;
            case 2:
                icon.setColorFilter(appContext.getResources().getColor(R.color.status_sensor));
                break;
            case 4:
                icon.setColorFilter(appContext.getResources().getColor(R.color.status_status));
                break;
            case 5:
                icon.setColorFilter(appContext.getResources().getColor(R.color.gray));
                break;
            case 6:
                icon.setColorFilter(appContext.getResources().getColor(R.color.status_barometer));
                break;
        }
        icon.invalidate();
    }

    /**
     * Same colour table as tintIcon, but nothing is reset first, so for code 3 or an unlisted code
     * the text keeps its current colour.
     */
    private void tintText(TextView text, int state) {
        switch (state) {
            case 0:
                text.setTextColor(appContext.getResources().getColor(R.color.gray));
                break;
            case 1:
                text.setTextColor(appContext.getResources().getColor(R.color.status_status));
                break;
            case 2:
                text.setTextColor(appContext.getResources().getColor(R.color.status_sensor));
                break;
            case 4:
                text.setTextColor(appContext.getResources().getColor(R.color.status_status));
                break;
            case 5:
                text.setTextColor(appContext.getResources().getColor(R.color.gray));
                break;
            case 6:
                text.setTextColor(appContext.getResources().getColor(R.color.status_barometer));
                break;
        }
        text.invalidate();
    }

    private void applyCadenceState(int state) {
        tintIcon(cadenceIcon, state);
        tintText(cadenceSubtitle, state);
        tintText(cadenceTitle, state);
        tintText(cadenceStatusText, state);
    }

    private void applyPowerState(int state) {
        tintIcon(powerIcon, state);
        tintText(powerStatusText, state);
        tintText(powerSubtitle, state);
        tintText(powerTitle, state);
    }

    private void lockAltitude() {
        altitudeLocked = true;
        // The unlock is posted only once per window; e.g. clicks at 0 s and 2 s both set the flag,
        // but updates resume at 3 s, not 5 s.
        if (altitudeHandler == null) {
            // The no-argument Handler binds to the calling thread's looper; here the caller is
            // onClick on the UI thread, so the unlock runs there too.
            altitudeHandler = new Handler();
            altitudeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    altitudeLocked = false;
                    altitudeHandler = null;
                }
            }, 3000); // 3 sec delay
        }
    }

    /**
     * Same three-second lock as lockAltitude, applied to the cadence section.
     */
    private void lockCadence() {
        cadenceLocked = true;
        if (cadenceHandler == null) {
            cadenceHandler = new Handler();
            cadenceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cadenceLocked = false;
                    cadenceHandler = null;
                }
            }, 3000); // 3 sec delay
        }
    }

    /**
     * Same three-second lock as lockAltitude, applied to the power section.
     */
    private void lockPower() {
        powerLocked = true;
        if (powerHandler == null) {
            powerHandler = new Handler();
            powerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerLocked = false;
                    powerHandler = null;
                }
            }, 3000); // 3 sec delay
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Codes: 0 and 3 show inactive, 1 status, 2 sensor plus the formatted distance (saved in
     * cadenceValue for replay), 4 gps, 5 off; an unlisted code recolours but keeps the old text.
     * When GPS altitude is disabled the code is ignored and off is shown.
     */
    public void setCadenceStatus(float distance, int status) {
        if (cadenceLocked) {
            return;
        }
        if (SettingsPrefs.isGpsAltitudeEnabled(getContext())) {
            applyCadenceState(status);
            switch (status) {
                case 0:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 1:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    break;
                case 2:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_sensor) + " " + formatter.formatDistanceOrDash(distance));
                    cadenceValue = distance;
                    break;
                case 3:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 4:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_gps));
                    break;
                case 5:
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_off));
                    break;
                default:
                    break;
            }
        } else {
            applyCadenceState(5);
            cadenceStatusText.setText(getContext().getResources().getText(R.string.status_off));
        }

        // Every accepted update ends in a full refresh, which may redraw this section again from
        // preferences and system state.
        refreshAllStates();
    }

    /**
     * The code is applied only when both the location altitude and location internet preferences
     * are true; otherwise power shows off. Code 2 saves the distance in powerValue for replay.
     */
    public void setPowerStatus(float distance, int status) {
        if (powerLocked) {
            return;
        }
        if (!(SettingsPrefs.isLocationAltitudeEnabled(getContext()) && (SettingsPrefs.isLocationInternetEnabled(getContext())))) {
            applyPowerState(5);
            powerStatusText.setText(getContext().getResources().getText(R.string.status_off));
        } else {
            applyPowerState(status);
            switch (status) {
                case 0:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 1:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    break;
                case 2:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_sensor) + " " + formatter.formatDistanceOrDash(distance));
                    powerValue = distance;
                    break;
                case 3:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 4:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_gps));
                    break;
                case 5:
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_off));
                    break;
                default:
                    break;
            }
        }

        refreshAllStates();
    }

    /**
     * Shows off unless both barometer preferences are true and gpsUnavailable is false. Otherwise
     * code 3 hides both barometer checkboxes and shows altitudeHint, any other code brings them
     * back, codes 2 and 4 save the reading in altitudeValue, and 6 shows the custom text.
     */
    public void setAltitudeStatus(float altitude, int status) {
        if (altitudeLocked) {
            return;
        }
        if (!SettingsPrefs.isBarometerAltitude(getContext()) || !(SettingsPrefs.isBarometerInternet(getContext())) || gpsUnavailable) {
            applyAltitudeState(5);
            altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
        } else {
            applyAltitudeState(status);
            if (status == 3) {
                barometerAltitudeCheckBox.setVisibility(View.GONE);
                barometerInternetCheckBox.setVisibility(View.GONE);
                altitudeHint.setVisibility(View.VISIBLE);
            } else {
                barometerAltitudeCheckBox.setVisibility(View.VISIBLE);
                barometerInternetCheckBox.setVisibility(View.VISIBLE);
                altitudeHint.setVisibility(View.GONE);
            }

            switch (status) {
                case 0:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 1:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    break;
                case 2:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_sensor) + " " + formatter.formatDistanceOrDash(altitude));
                    altitudeValue = altitude;
                    break;
                case 3:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_inactive));
                    break;
                case 4:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_gps) + " " + formatter.formatDistanceOrDash(altitude));
                    altitudeValue = altitude;
                    break;
                case 5:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
                    break;
                case 6:
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_custom));
                    break;
                default:
                    break;
            }
        }

        refreshAllStates();
    }

    @Override
	public void onClick(View v) {
        // Dispatches by view id; see the field comments for which checkbox each id fills.
        final int id = v.getId();
        // Enable-all sends the user to Wi-Fi settings first, then to location settings, and only
        // when both are on checks all five boxes, writes all five preferences and fires each
        // toggle callback before onAllEnabled.
        if (id == R.id.enableAllButton) {
            if (!AppUtils.isWifiConnected(getContext())) {
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } else if (!GpsUtils.isLocationEnabled(getContext())) {
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {

                // A section is set to state 1 only if it was not already enabled, so a shown
                // reading is not replaced; power is always drawn as off here.
                if (!(SettingsPrefs.isBarometerAltitude(getContext()) && SettingsPrefs.isBarometerInternet(getContext()))
                        && GpsUtils.hasLocationPermission(getContext())) {
                    applyAltitudeState(1);
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
                }

                if (!SettingsPrefs.isGpsAltitudeEnabled(getContext())) {
                    applyCadenceState(1);
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_status));
                }

                applyPowerState(5);
                powerStatusText.setText(getContext().getResources().getText(R.string.status_off));

                barometerAltitudeCheckBox.setChecked(true);
                gpsAltitudeCheckBox.setChecked(true);
                locationAltitudeCheckBox.setChecked(true);
                barometerInternetCheckBox.setChecked(true);
                locationInternetCheckBox.setChecked(true);

                SettingsPrefs.setLocationInternet(getContext(), true);
                SettingsPrefs.setLocationAltitude(getContext(), true);
                SettingsPrefs.setGpsAltitude(getContext(), true);
                SettingsPrefs.setBarometerAltitude(getContext(), true);
                SettingsPrefs.setBarometerInternet(getContext(), true);

                if (this.statusListener != null) {
                    statusListener.onGpsAltitudeToggled(true);
                    statusListener.onBarometerInternetToggled(true);
                    statusListener.onBarometerAltitudeToggled(true);
                    statusListener.onLocationAltitudeToggled(true);
                    statusListener.onLocationInternetToggled(true);
                    statusListener.onAllEnabled();
                }
            }

        } else if (id == R.id.dismissButton) {
            // The dialog is dismissed before onDismissed runs.
            this.dismiss();
            if (this.statusListener != null) {
                statusListener.onDismissed();
            }
        } else if (id == R.id.checkBox_location) {
            // checkBox_location drives GPS altitude and the cadence section. With location
            // services off, the box is unchecked, the preference is written as true and location
            // settings open.
            if (!GpsUtils.isLocationEnabled(getContext())) {
                gpsAltitudeCheckBox.setChecked(false);
                SettingsPrefs.setGpsAltitude(getContext(), true);
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                SettingsPrefs.setGpsAltitude(getContext(), gpsAltitudeCheckBox.isChecked());
                if (gpsAltitudeCheckBox.isChecked()) {
                    // The reading is replayed before locking because setCadenceStatus returns
                    // early once locked; with no reading, state 1 is drawn directly, which ignores
                    // the lock.
                    if (cadenceValue != -9999) {
                        setCadenceStatus(cadenceValue, 2);
                        lockCadence();
                    } else {
                        lockCadence();
                        applyCadenceState(1);
                        cadenceStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    }
                } else {
                    applyCadenceState(5);
                    cadenceStatusText.setText(getContext().getResources().getText(R.string.status_off));

                }

                if (statusListener != null) {
                    statusListener.onGpsAltitudeToggled(gpsAltitudeCheckBox.isChecked());
                }
            }
        } else if (id == R.id.checkBox_heartRate) {
            // checkBox_heartRate needs both Wi-Fi and location services; power shows a reading
            // only when the location internet box is checked too.
            if (!AppUtils.isWifiConnected(getContext())) {
                locationAltitudeCheckBox.setChecked(false);
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } else if (!GpsUtils.isLocationEnabled(getContext())) {
                locationAltitudeCheckBox.setChecked(false);
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                SettingsPrefs.setLocationAltitude(getContext(), locationAltitudeCheckBox.isChecked());
                if (locationInternetCheckBox.isChecked() && locationAltitudeCheckBox.isChecked()) {
                    if (powerValue != -9999) {
                        setPowerStatus(powerValue, 2);
                        lockPower();
                    } else {
                        lockPower();
                        applyPowerState(1);
                        powerStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    }
                } else {
                    applyPowerState(5);
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_off));

                }

                if (statusListener != null) {
                    statusListener.onLocationAltitudeToggled(locationAltitudeCheckBox.isChecked());
                }
            }
        } else if (id == R.id.checkBox_barometer) {
            // The section is first drawn from the barometer internet box, then redrawn below from
            // this box and the stored altitude.
            if (barometerInternetCheckBox.isChecked()) {
                applyAltitudeState(1);
                altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
            } else {
                applyAltitudeState(5);
                altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
            }

            SettingsPrefs.setBarometerAltitude(getContext(), barometerAltitudeCheckBox.isChecked());
            if (barometerAltitudeCheckBox.isChecked()) {
                if (altitudeValue != -9999) {
                    // Readings strictly between -100 and 13000 replay as sensor state 2; anything
                    // else, e.g. 15000, replays as state 6 with the custom text. setAltitudeStatus
                    // still shows off unless both barometer preferences are true.
                    if (altitudeValue > -100 && altitudeValue < 13000)
                        setAltitudeStatus(altitudeValue, 2);
                    else {
                        setAltitudeStatus(altitudeValue, 6);
                    }
                    lockAltitude();
                } else {
                    lockAltitude();
                    applyAltitudeState(1);
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
                }
            } else {
                applyAltitudeState(5);
                altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
            }

            if (statusListener != null) {
                statusListener.onBarometerAltitudeToggled(barometerAltitudeCheckBox.isChecked());
            }
        } else if (id == R.id.checkBox_altitude) {
            // Without Wi-Fi this box is unchecked and Wi-Fi settings open, and the barometer
            // internet preference is not written.
            if (barometerInternetCheckBox.isChecked() && barometerAltitudeCheckBox.isChecked()) {
                applyAltitudeState(1);
                altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
            } else {
                applyAltitudeState(5);
                altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));
            }
            if (!AppUtils.isWifiConnected(getContext())) {
                barometerInternetCheckBox.setChecked(false);
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } else {
                SettingsPrefs.setBarometerInternet(getContext(), barometerInternetCheckBox.isChecked());
                if (barometerInternetCheckBox.isChecked()) {
                    if (altitudeValue != -9999) {
                        if (altitudeValue > -100 && altitudeValue < 13000)
                            setAltitudeStatus(altitudeValue, 2);
                        else {
                            setAltitudeStatus(altitudeValue, 6);
                        }
                        lockAltitude();
                    } else {
                        lockAltitude();
                        applyAltitudeState(1);
                        altitudeStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    }
                } else {
                    applyAltitudeState(5);
                    altitudeStatusText.setText(getContext().getResources().getText(R.string.status_off));

                }
                if (statusListener != null) {
                    statusListener.onBarometerInternetToggled(barometerInternetCheckBox.isChecked());
                }
            }
        } else if (id == R.id.checkBox_cadence) {
            // The replay below runs whenever this box is checked, even with
            // locationAltitudeCheckBox unchecked; setPowerStatus then falls back to off unless
            // both preferences are true.
            if (locationInternetCheckBox.isChecked() && locationAltitudeCheckBox.isChecked()) {
                applyPowerState(1);
                powerStatusText.setText(getContext().getResources().getText(R.string.status_status));

            } else {
                applyPowerState(5);
                powerStatusText.setText(getContext().getResources().getText(R.string.status_off));
            }
            // Without Wi-Fi the box is unchecked, Wi-Fi settings open, and the location internet
            // preference and listener are left untouched.
            if (!AppUtils.isWifiConnected(getContext())) {
                locationInternetCheckBox.setChecked(false);
                getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            } else {
                SettingsPrefs.setLocationInternet(getContext(), locationInternetCheckBox.isChecked());
                if (locationInternetCheckBox.isChecked()) {
                    if (powerValue != -9999) {
                        setPowerStatus(powerValue, 2);
                        lockPower();
                    } else {
                        lockPower();
                        applyPowerState(1);
                        powerStatusText.setText(getContext().getResources().getText(R.string.status_status));
                    }

                } else {
                    applyPowerState(5);
                    powerStatusText.setText(getContext().getResources().getText(R.string.status_off));
                }

                if (statusListener != null) {
                    statusListener.onLocationInternetToggled(locationInternetCheckBox.isChecked());
                }
            }
        }
    }

    @Override
    public void show() {
        // The refresh runs each time the dialog is shown, so the boxes match preferences and
        // system state changed while it was hidden.
        super.show();
        refreshAllStates();
    }

    /**
     * Each toggle callback gets the checkbox's new checked state; onAllEnabled follows the five
     * toggles from the enable-all button, and onDismissed follows the dismiss button.
     */
    public interface StatusListener {
        void onBarometerInternetToggled(boolean enabled);
        void onGpsAltitudeToggled(boolean enabled);
        void onLocationAltitudeToggled(boolean enabled);
        void onLocationInternetToggled(boolean enabled);
        void onBarometerAltitudeToggled(boolean enabled);

        void onAllEnabled();
        void onDismissed();
    }
}
