/*
 * Formats ski-session statistics for display, chosen by a SensorType. For one sensor it can
 * produce a value from a SkiSession, a zero placeholder of the same shape, an upper-case title
 * with the unit on a second line, or a plain label. Speed, distance, altitude and vertical values
 * go through UnitFormatter, so unit choice lives there. Durations use the private formatDuration,
 * and counts and slope are turned into text directly. Every public method builds its result from
 * the Context and its arguments alone and keeps no state between calls.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.dranotia.skitracker.R;

import app.session.SkiSession;

public abstract class SensorFormatter {

    /**
     * Upper-cases only the first character, using the default locale, and leaves the rest as is,
     * so "ski" becomes "Ski". A null string, an empty string or a single character is returned
     * unchanged, so "a" stays "a".
     */
    public static String capitalize(String text) {
        if (text == null || text.length() <= 1) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Picks one SkiSession getter per sensor and formats its value. Each SensorType constant not
     * listed here falls to the default branch and yields "-". A null sensorType throws
     * NullPointerException at the enum switch. A null session throws on every branch except
     * SENSOR_NONE and the default.
     */
    public static SpannableStringBuilder buildSensorSpannable(Context context, SensorType sensorType, SkiSession session) {
        SpannableStringBuilder spannable;

        // A new UnitFormatter is built from the context on each call, so the unit it uses comes
        // from the context at that moment.
        UnitFormatter uf = new UnitFormatter(context);

        switch (sensorType) {
            case SENSOR_NONE:
                // An empty value, not "-", so a slot set to no sensor shows nothing.
                spannable = SpannableStringBuilder.valueOf("");
                break;
            case SENSOR_MAX_SPEED:
                spannable = uf.formatSpeedWithUnit(session.getMaxSpeed(), false);
                break;
            case SENSOR_AVG_SPEED:
                spannable = uf.formatSpeedWithUnit(session.getAvgSpeed(), false);
                break;
            case SENSOR_SKI_DISTANCE:
                spannable = uf.formatLongDistanceWithUnit(session.getSkiDistance(), false);
                break;
            case SENSOR_ASCENT_DISTANCE:
                spannable = uf.formatLongDistanceWithUnit(session.getAscentDistance(), false);
                break;
            case SENSOR_TOTAL_DISTANCE:
                spannable = uf.formatLongDistanceWithUnit(session.getTotalDistance(), false);
                break;
            case SENSOR_ACTIVITY_TIME:
                // The four time sensors pass raw milliseconds to formatDuration and carry no unit
                // text. The unit instead appears in the title built by buildSensorTitle.
                spannable = SpannableStringBuilder.valueOf(formatDuration(session.getActivityTime()));
                break;
            case SENSOR_SKI_TIME:
                spannable = SpannableStringBuilder.valueOf(formatDuration(session.getSkiTime()));
                break;
            case SENSOR_ASCENT_TIME:
                spannable = SpannableStringBuilder.valueOf(formatDuration(session.getAscentTime()));
                break;
            case SENSOR_REST_TIME:
                spannable = SpannableStringBuilder.valueOf(formatDuration(session.getRestTime()));
                break;
            case SENSOR_MAX_ALTITUDE:
                spannable = uf.formatDistanceWithUnit(session.getMaxAltitude(), false);
                break;
            case SENSOR_MIN_ALTITUDE:
                spannable = uf.formatDistanceWithUnit(session.getMinAltitude(), false);
                break;
            case SENSOR_NUM_OF_RUNS:
                // Counts and slope are made into text by concatenation with "", with no unit and
                // no locale formatting.
                spannable = SpannableStringBuilder.valueOf(session.getNumOfRuns() + "");
                break;
            case SENSOR_NUM_OF_LIFTS:
                spannable = SpannableStringBuilder.valueOf(session.getNumOfLifts() + "");
                break;
            case SENSOR_SLOPE:
                spannable = SpannableStringBuilder.valueOf(session.getSlope() + "");
                break;
            case SENSOR_VERTICAL_UPHILL:
                // The vertical sensors use formatTrackDistanceFull with the same three flags in
                // each case. buildEmptySensorValue uses the same call for its zero value, so a
                // placeholder matches a real value in shape.
                spannable = uf.formatTrackDistanceFull(session.getVerticalUphill(), false, false, true);
                break;
            case SENSOR_VERTICAL_DOWNHILL:
                spannable = uf.formatTrackDistanceFull(session.getVerticalDownhill(), false, false, true);
                break;
            case SENSOR_VERTICAL_TOTAL:
                spannable = uf.formatTrackDistanceFull(session.getVerticalTotal(), false, false, true);
                break;
            default:
                // Reached only by enum constants not named above.
                spannable = SpannableStringBuilder.valueOf("-");
                break;
        }

        return spannable;
    }

    /**
     * Builds the upper-case heading for a sensor. Where a unit applies, it is added after a
     * newline in parentheses, e.g. the max-speed title plus "\n(" + speed unit + ")". Rest time,
     * runs, lifts and slope have no unit line. Unlisted sensors return "".
     */
    public static String buildSensorTitle(Context context, SensorType sensorType) {
        UnitFormatter uf = new UnitFormatter(context);

        switch (sensorType) {
            case SENSOR_NONE:
                // Upper-cases the first character and lower-cases the rest, like buildSensorLabel,
                // instead of upper-casing the whole word as the other titles do. The none string
                // is read three times.
                return context.getString(R.string.none).substring(0, 1).toUpperCase() + context.getString(R.string.none).toLowerCase().substring(1, context.getString(R.string.none).length());
            case SENSOR_MAX_SPEED:
                return context.getString(R.string.max_speed_title).toUpperCase() + "\n(" + uf.getSpeedUnit() + ")";
            case SENSOR_AVG_SPEED:
                return context.getString(R.string.avg_speed_title).toUpperCase() + "\n(" + uf.getSpeedUnit() + ")";
            case SENSOR_SKI_DISTANCE:
                return context.getString(R.string.ski_distance).toUpperCase() + "\n(" + uf.getLongDistanceUnit() + ")";
            case SENSOR_ASCENT_DISTANCE:
                return context.getString(R.string.ascent_distance).toUpperCase() + "\n(" + uf.getLongDistanceUnit() + ")";
            case SENSOR_TOTAL_DISTANCE:
                return context.getString(R.string.total_distance).toUpperCase() + "\n(" + uf.getLongDistanceUnit() + ")";
            case SENSOR_ACTIVITY_TIME:
                return context.getString(R.string.activity_time).toUpperCase() + "\n(" + uf.getDefaultLabel() + ")";
            case SENSOR_SKI_TIME:
                // Keeps all but the last character of the ski-time text, then adds the default
                // label as the unit. The cut length is taken from the original string, not the
                // upper-cased one. The ascent-time title below does the same.
                return context.getString(R.string.ski_time).toUpperCase().substring(0, context.getString(R.string.ski_time).length() - 1) + "\n(" + uf.getDefaultLabel() + ")";
            case SENSOR_ASCENT_TIME:
                return context.getString(R.string.ascent_time).toUpperCase().substring(0, context.getString(R.string.ascent_time).length() - 1) + "\n(" + uf.getDefaultLabel() + ")";
            case SENSOR_REST_TIME:
                return context.getString(R.string.rest_time).toUpperCase();
            case SENSOR_MAX_ALTITUDE:
                return context.getString(R.string.max).toUpperCase() + " " + context.getString(R.string.altitude).toUpperCase() + "\n(" + uf.getDistanceUnitName(false) + ")";
            case SENSOR_MIN_ALTITUDE:
                return context.getString(R.string.min).toUpperCase() + " " + context.getString(R.string.altitude).toUpperCase() + "\n(" + uf.getDistanceUnitName(false) + ")";
            case SENSOR_NUM_OF_RUNS:
                return context.getString(R.string.runs).toUpperCase();
            case SENSOR_NUM_OF_LIFTS:
                return context.getString(R.string.lifts).toUpperCase();
            case SENSOR_SLOPE:
                return context.getString(R.string.slope).toUpperCase();
            case SENSOR_VERTICAL_UPHILL:
                // Only the vertical title word is upper-cased. The ascent, descent and total words
                // are appended as stored in resources.
                return context.getString(R.string.vertical_title).toUpperCase() + " " + context.getString(R.string.ascent) + "\n(" + uf.getDistanceUnitName(false) + ")";
            case SENSOR_VERTICAL_DOWNHILL:
                return context.getString(R.string.vertical_title).toUpperCase() + " " + context.getString(R.string.descent) + "\n(" + uf.getDistanceUnitName(false) + ")";
            case SENSOR_VERTICAL_TOTAL:
                return context.getString(R.string.vertical_title).toUpperCase() + " " + context.getString(R.string.total) + "\n(" + uf.getDistanceUnitName(false) + ")";
            default:
                return "";
        }
    }

    /**
     * Builds mixed-case names with no unit. Most cases return the resource string as is. The none,
     * vertical and altitude cases are assembled from several strings.
     */
    public static String buildSensorLabel(Context context, SensorType sensorType) {
        switch (sensorType) {
            case SENSOR_NONE:
                return context.getString(R.string.none).substring(0, 1).toUpperCase() + context.getString(R.string.none).toLowerCase().substring(1);
            case SENSOR_MAX_SPEED:
                return context.getString(R.string.max_speed);
            case SENSOR_AVG_SPEED:
                return context.getString(R.string.avg_speed);
            case SENSOR_SKI_DISTANCE:
                return context.getString(R.string.ski_distance);
            case SENSOR_ASCENT_DISTANCE:
                return context.getString(R.string.ascent_distance);
            case SENSOR_TOTAL_DISTANCE:
                return context.getString(R.string.total_track_distance);
            case SENSOR_ACTIVITY_TIME:
                return context.getString(R.string.activity_time);
            case SENSOR_SKI_TIME:
                // Drops the last character of the ski-time text, just as the title does, so label
                // and title use the same stem.
                return context.getString(R.string.ski_time).substring(0, context.getString(R.string.ski_time).length() - 1);
            case SENSOR_ASCENT_TIME:
                return context.getString(R.string.ascent_time).substring(0, context.getString(R.string.ascent_time).length() - 1);
            case SENSOR_REST_TIME:
                return context.getString(R.string.rest_time);
            case SENSOR_MAX_ALTITUDE:
                return context.getString(R.string.max) + " " + context.getString(R.string.altitude);
            case SENSOR_MIN_ALTITUDE:
                return context.getString(R.string.min) + " " + context.getString(R.string.altitude);
            case SENSOR_NUM_OF_RUNS:
                return context.getString(R.string.runs);
            case SENSOR_NUM_OF_LIFTS:
                return context.getString(R.string.lifts);
            case SENSOR_SLOPE:
                return context.getString(R.string.slope);
            case SENSOR_VERTICAL_UPHILL:
                // Lower-cases the vertical word and then capitalizes it, lower-cases the up or
                // down word, and appends ascent or descent unchanged. The total case below gets
                // the same casing by hand, without capitalize.
                return capitalize(context.getString(R.string.vertical).toLowerCase()) + " " + context.getString(R.string.vertical_up).toLowerCase() + " " + context.getString(R.string.ascent);
            case SENSOR_VERTICAL_DOWNHILL:
                return capitalize(context.getString(R.string.vertical).toLowerCase()) + " " + context.getString(R.string.vertical_down).toLowerCase() + " " + context.getString(R.string.descent);
            case SENSOR_VERTICAL_TOTAL:
                return context.getString(R.string.vertical).substring(0, 1).toUpperCase() + context.getString(R.string.vertical).toLowerCase().substring(1) + " " + context.getString(R.string.total);
            default:
                return "";
        }
    }

    /**
     * Gives the value each sensor shows before there is session data. Each group calls the same
     * formatter as buildSensorSpannable with 0, so placeholder and real value look alike.
     */
    public static SpannableStringBuilder buildEmptySensorValue(Context context, SensorType sensorType) {
        SpannableStringBuilder spannable;
        UnitFormatter uf = new UnitFormatter(context);

        switch (sensorType) {
            case SENSOR_NONE:
                spannable = SpannableStringBuilder.valueOf("");
                break;
            case SENSOR_MAX_SPEED:
            case SENSOR_AVG_SPEED:
                spannable = uf.formatSpeedWithUnit(0, false);
                break;
            case SENSOR_SKI_DISTANCE:
            case SENSOR_ASCENT_DISTANCE:
            case SENSOR_TOTAL_DISTANCE:
                spannable = uf.formatLongDistanceWithUnit(0, false);
                break;
            case SENSOR_ACTIVITY_TIME:
            case SENSOR_SKI_TIME:
            case SENSOR_ASCENT_TIME:
            case SENSOR_REST_TIME:
                // Matches what formatDuration returns for 0 ms.
                spannable = SpannableStringBuilder.valueOf("00:00:00");
                break;
            case SENSOR_MAX_ALTITUDE:
            case SENSOR_MIN_ALTITUDE:
                spannable = uf.formatDistanceWithUnit(0, false);
                break;
            case SENSOR_NUM_OF_RUNS:
            case SENSOR_NUM_OF_LIFTS:
            case SENSOR_SLOPE:
                spannable = SpannableStringBuilder.valueOf("0");
                break;
            case SENSOR_VERTICAL_UPHILL:
            case SENSOR_VERTICAL_DOWNHILL:
            case SENSOR_VERTICAL_TOTAL:
                spannable = uf.formatTrackDistanceFull(0, false, false, true);
                break;
            default:
                spannable = SpannableStringBuilder.valueOf("-");
                break;
        }

        return spannable;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each at least two digits wide. For
     * 3,723,000 ms: 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds, giving "01:02:03". Hours
     * do not wrap at 24, so 90,000,000 ms gives "25:00:00".
     */
    private static String formatDuration(long timeMillis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeMillis) % TimeUnit.MINUTES.toSeconds(1));
    }
}
