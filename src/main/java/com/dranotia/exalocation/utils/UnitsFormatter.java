/*
 * Turns raw meters, km/h values and per-kilometer pace times into display text in one unit system.
 * The constructor reads the "units" preference once into a field, and every method branches on
 * that field. Distance, altitude and speed return builders whose number part is bold and whose
 * trailing part (fraction and unit label) is drawn at three quarters size; pace only shrinks the
 * unit label. Imperial values are converted through UnitConverter before formatting, so a
 * formatter made before a preference change keeps the old system.
 */
package com.dranotia.exalocation.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.dranotia.skitracker.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public class UnitsFormatter {
    private Context context;
    /**
     * Fixed at construction; no method changes it.
     */
    private Units unit;

    public UnitsFormatter(Context context) {
        this.context = context;
        // A stored 0, or no stored value, selects METRIC; every other integer selects IMPERIAL.
        unit = PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0) == 0 ? Units.METRIC : Units.IMPERIAL;
    }

    public SpannableStringBuilder getFormattedDistance(float distanceInM) {
        SpannableStringBuilder textFormatted;
        if (unit == Units.METRIC) {
            float km = distanceInM / 1000f;
            BigDecimal bd = BigDecimal.valueOf(km);
            // RoundingMode.DOWN truncates instead of rounding, so 1250 m gives 1.25 km and shows
            // as 1.2, not 1.3.
            bd = bd.setScale(1, RoundingMode.DOWN);
            // String.format uses the default locale, so the separator may be a comma; the search
            // below therefore tries '.' first and then ','.
            String distance = String.format(("%.1f"), bd);
            textFormatted = new SpannableStringBuilder();
            textFormatted.append(distance + " " + context.getString(R.string.km));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            // The index is found in the bare number string, which is the prefix of the builder, so
            // it also splits the full text: for "1.2 km" bold covers "1" and the smaller size
            // covers ".2 km".
            int dotIndex = distance.indexOf(".");
            if (dotIndex == -1) {
                dotIndex = distance.indexOf(",");
            }
            if (dotIndex == -1) {
                // Fallback when neither separator is found: the whole number is bold and only the
                // space and unit are shrunk.
                dotIndex = distance.length();
            }
            textFormatted.setSpan(bold, 0, dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, dotIndex, textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), dotIndex, textFormatted.length(), 0);
        } else {
            // Same truncate-to-one-decimal and split steps as the metric branch, applied to the
            // converted mile value.
            double miles = UnitConverter.metersToMiles(distanceInM);
            BigDecimal bd = BigDecimal.valueOf(miles);
            bd = bd.setScale(1, RoundingMode.DOWN);
            String distance = String.format(("%.1f"), bd);
            textFormatted = new SpannableStringBuilder();
            textFormatted.append(distance + " " + context.getString(R.string.mi));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            int pointIndex = distance.indexOf(".");
            if (pointIndex == -1) {
                pointIndex = distance.indexOf(",");
            }
            if (pointIndex == -1) {
                pointIndex = distance.length();
            }
            textFormatted.setSpan(bold, 0, pointIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, pointIndex, textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), pointIndex, textFormatted.length(), 0);
        }
        return textFormatted;
    }

    /**
     * Altitude has no decimal part, so the split point is simply the length of the digit string.
     */
    public SpannableStringBuilder getFormattedAltitude(float altitudeInM) {
        SpannableStringBuilder textFormatted;
        if (unit == Units.METRIC) {
            // Math.round on a float yields an int with halves rounding up: 1234.5 m shows as
            // "1235".
            int alt = Math.round(altitudeInM);
            String distance = "" + alt;
            textFormatted = new SpannableStringBuilder();
            // Both the unit and the npm string fall in the shrunk, non-bold tail.
            textFormatted.append(distance + " " + context.getString(R.string.m) + " " + context.getString(R.string.npm));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            textFormatted.setSpan(bold, 0, distance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, distance.length(), textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), distance.length(), textFormatted.length(), 0);
        } else {
            double ft = UnitConverter.metersToFeet(altitudeInM);
            // The feet value is a double, so rounding yields a long rather than an int.
            long alt = Math.round(ft);
            String distance = "" + alt;
            textFormatted = new SpannableStringBuilder();
            textFormatted.append(distance + " " + context.getString(R.string.ft) + " " + context.getString(R.string.npm));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            textFormatted.setSpan(bold, 0, distance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, distance.length(), textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), distance.length(), textFormatted.length(), 0);
        }
        return textFormatted;
    }

    /**
     * The input is taken as km/h: the metric branch labels it directly and the imperial branch
     * converts it with kmhToMph.
     */
    public SpannableStringBuilder getFormattedSpeed(float speed) {
        SpannableStringBuilder textFormatted;
        if (unit == Units.METRIC) {
            // Unlike distance, %.1f rounds rather than truncates: 12.36 shows as "12.4".
            String avreageSpeed = String.format(("%.1f"), speed);
            textFormatted = new SpannableStringBuilder();
            textFormatted.append(avreageSpeed + " " + context.getString(R.string.km_h));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            int dotIndex = avreageSpeed.indexOf(".");
            if (dotIndex == -1) {
                dotIndex = avreageSpeed.indexOf(",");
            }
            if (dotIndex == -1) {
                dotIndex = avreageSpeed.length();
            }
            textFormatted.setSpan(bold, 0, dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, dotIndex, textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), dotIndex, textFormatted.length(), 0);
        } else {
            double mph = UnitConverter.kmhToMph(speed);
            String maxSpeed = String.format(("%.1f"), mph);
            textFormatted = new SpannableStringBuilder();
            textFormatted.append(maxSpeed + " " + context.getString(R.string.mph));
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            StyleSpan normal = new StyleSpan(Typeface.NORMAL);
            // Same locale-aware separator search and split as the metric branch.
            int pointIndex = maxSpeed.indexOf(".");
            if (pointIndex == -1) {
                pointIndex = maxSpeed.indexOf(",");
            }
            if (pointIndex == -1) {
                pointIndex = maxSpeed.length();
            }
            textFormatted.setSpan(bold, 0, pointIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(normal, pointIndex, textFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textFormatted.setSpan(new RelativeSizeSpan(0.75f), pointIndex, textFormatted.length(), 0);
        }
        return textFormatted;
    }

    /**
     * The input is time per kilometer; unit labels come from the passed context rather than the
     * field.
     */
    public Spannable formatPace(Context context, long milliseconds) {
        Spannable result;
        String value;
        if (unit == Units.METRIC) {
            // Paces of an hour (3,600,000 ms) or more get an hours field; shorter ones show only
            // minutes and seconds.
            if (milliseconds >= 1 * 60 * 60 * 1000) {
                value = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds), TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
            } else {
                // Minutes subtract whole hours and seconds subtract whole minutes, so each field
                // stays within 0–59: 330000 ms gives 5 minutes and 330 − 300 = 30 seconds, shown
                // as "05:30".
                value = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
            }
            String unit = context.getString(R.string.min_km);
            result = new SpannableString(value + " " + unit);
            // Only the space and unit label shrink; the time itself is not made bold here.
            result.setSpan(new RelativeSizeSpan(0.75f), value.length(), result.length(), 0);
        } else {
            // pace per km converted to pace per mile
            milliseconds = (long) (milliseconds * 1.609344);
            // The hour check runs on the scaled value: 330000 ms per km becomes 531083 ms per mile
            // once the cast drops the fraction, which shows as "08:51".
            if (milliseconds >= 1 * 60 * 60 * 1000) {
                value = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds), TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
            } else {
                value = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
            }
            String unit = context.getString(R.string.min_mile);
            result = new SpannableString(value + " " + unit);
            result.setSpan(new RelativeSizeSpan(0.75f), value.length(), result.length(), 0);
        }
        return result;
    }

    public enum Units {
        METRIC,
        IMPERIAL
    }
}
