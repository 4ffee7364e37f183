/*
 * Decides when to alert the user that a speed has reached the configured limit, and formats that
 * limit for display. On every call, notifySpeedExceeded reads the alert type, the repeat interval
 * and the threshold from SettingsPrefs, then plays a tone, vibrates, or does both. The static
 * lastNotifyTime is shared by all callers in the process and throttles repeat alerts. getSpeedText
 * rebuilds the limit text from the stored float when the saved text has drifted from it, and the
 * nested enums turn stored integers into types and intervals.
 */
package com.dranotia.skitracker.enums;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.dranotia.skitracker.utils.SettingsPrefs;

public abstract class NotificationHelper {

    /**
     * A value of 0 means an alert may fire at once, and Long.MAX_VALUE means a one-time alert has
     * already fired; any other value is the time of the last alert.
     */
    private static long lastNotifyTime = 0;

    public static void notifySpeedExceeded(Context context, float speedValue) {
        int notificationType = SettingsPrefs.getPreferences(context).getInt("notification_type", 0);
        // A type of 0 (NONE) skips everything, including the re-arm step below.
        if (notificationType > 0) {
            RepeatInterval interval = RepeatInterval.fromIndex(SettingsPrefs.getPreferences(context).getInt("notification_repetition", 0));
            float notificationSpeed = SettingsPrefs.getPreferences(context).getFloat("notification_speed", 40);
            // The threshold is inclusive, so a speed equal to the limit (default 40) triggers an
            // alert.
            if (notificationSpeed <= speedValue) {
                // Example with TEN_SECONDS: after an alert at 100000 ms, a call at 108000 gives
                // 8000, which is not over 10000, so it stays silent; a call at 110001 fires. For
                // ONE_TIME, now minus Long.MAX_VALUE is negative, so the check stays blocked until
                // the value is reset to 0.
                if (lastNotifyTime == 0 || System.currentTimeMillis() - lastNotifyTime > interval.getIntervalMillis()) {
                    lastNotifyTime = interval == RepeatInterval.ONE_TIME ? Long.MAX_VALUE : System.currentTimeMillis();
                    switch (NotificationType.fromIndex(notificationType)) {
                        case SOUND:
                            playTone();
                            break;
                        case VIBRATION:
                            vibrate(context);
                            break;
                        case SOUND_AND_VIBRATION:
                            playTone();
                            vibrate(context);
                            break;
                    }
                }
            } else if (interval == RepeatInterval.ONE_TIME) {
                lastNotifyTime = 0;
            }
        }
    }

    /**
     * Returns the saved limit text, or a number taken from the stored float when the two differ by
     * more than 10 percent, with an optional unit suffix.
     */
    public static String getSpeedText(Context context, UnitSystem units, boolean showUnit) {
        String speedText = SettingsPrefs.getPreferences(context).getString("notification_speed_text", "40.0");
        if (SettingsPrefs.getPreferences(context).contains("notification_speed")) {
            float notificationSpeed = SettingsPrefs.getPreferences(context).getFloat("notification_speed", 40);
            // The stored speed is treated as metric and scaled by the kilometre-to-mile factor.
            if (units == UnitSystem.IMPERIAL)
                notificationSpeed = (float) (notificationSpeed * 0.621371192);
            try {
                // Example: a stored value of 40 in imperial becomes 24.85, and text "40.0" gives
                // 40/24.85 ≈ 1.61, a drift of 0.61 > 0.1, so the text becomes "24". Text that
                // can't be parsed stays as it is, because the exception is ignored.
                if (Math.abs(1.0F - Float.parseFloat(speedText) / notificationSpeed) > 0.1) {
                    if (notificationSpeed > 999) {
                        speedText = "999";
                    } else {
                        speedText = String.valueOf((int) notificationSpeed);
                    }
                }
            } catch (Exception e) {

            }
        }
        if (showUnit)
            speedText += " " + context.getString(units == UnitSystem.IMPERIAL ? R.string.units_speed_imperial : R.string.units_speed_metric);
        return speedText;
    }

    /**
     * Plays a 250 ms tone at volume 100, the top of ToneGenerator's 0 to 100 range, on the music
     * stream; creation failures are caught and printed.
     */
    private static void playTone() {
        try {
            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGen.startTone(92, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later use a one-shot VibrationEffect; older devices use the vibrate(long)
        // call. Both run for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    public enum RepeatInterval {
        ONE_TIME(0),
        TEN_SECONDS(1),
        ONE_MINUTE(2);

        private int type;

        RepeatInterval(int type) {
            this.type = type;
        }

        /**
         * Unknown indexes fall back to ONE_TIME.
         */
        public static RepeatInterval fromIndex(int index) {
            switch (index) {
                case 1:
                    return TEN_SECONDS;
                case 2:
                    return ONE_MINUTE;
                default:
                    return ONE_TIME;
            }
        }

        public int getType() {
            return type;
        }

        /**
         * ONE_TIME returns 0, but its spacing comes from the Long.MAX_VALUE marker, not from this
         * length.
         */
        public Long getIntervalMillis() {
            switch (this) {
                case ONE_MINUTE:
                    return 60000L;
                case TEN_SECONDS:
                    return 10000L;
                default:
                    return 0L;
            }
        }
    }

    public enum NotificationType {
        NONE(0),
        SOUND(1),
        VIBRATION(2),
        SOUND_AND_VIBRATION(3);

        private int type;

        NotificationType(int type) {
            this.type = type;
        }

        /**
         * Indexes match the stored "notification_type" value, and unknown values give NONE, which
         * no alert branch handles.
         */
        public static NotificationType fromIndex(int index) {
            switch (index) {
                case 1:
                    return SOUND;
                case 2:
                    return VIBRATION;
                case 3:
                    return SOUND_AND_VIBRATION;
                default:
                    return NONE;
            }
        }

        public int getType() {
            return type;
        }
    }

}
