/*
 * Turns meters, km/h, altitudes and timestamps into display text in metric or imperial units,
 * chosen once in the constructor from the "units" preference. Most formatters return a
 * SpannableStringBuilder that bolds the whole-number part and shows the rest, meaning the decimals
 * and unit label, at 75% or 50% size. Short distances are rounded to whole meters or feet, while
 * long ones are cut down to one decimal of km or miles. Several public entry points only pick
 * flags and delegate to formatDistanceSpans, formatLongDistanceWithUnit, formatTrackDistanceFull
 * or formatAltitudeValue. The static helpers group digits with spaces and shrink unit text.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.UnitSystem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

public class UnitFormatter
{
    /**
     * Fixed for the life of the object, so a change to the preference takes effect only in a
     * formatter created afterwards.
     */
    private final UnitSystem unitSystem;
    private final Context context;
    private final String[] monthNames;
    /**
     * Uses the default time zone; formatMonthYear resets its time on each call.
     */
    private final Calendar calendar = Calendar.getInstance();
    public final double feetPerMeter = 3.280839895; // used for both heights AND short distances
    private final double milesPerMeter = 0.000621371192;
    private final double milesPerFoot = 0.00018939;
    private final double kilometresPerMeter = 0.001;

    public UnitFormatter(Context context)
    {
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored 0, or no stored value, selects metric; any other number selects imperial.
        int savedUnitSystem = preferences.getInt("units", 0);
        unitSystem = savedUnitSystem == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        // formatMonthYear indexes this array with Calendar.MONTH, which runs 0 to 11, so the
        // resource needs twelve names starting with January.
        monthNames = context.getResources().getStringArray(R.array.months);
    }

    // converts a slope angle in degrees to an integer percent grade
    public static int gradePercent(int angle)
    {
        // 30 degrees gives tan 0.577, which becomes 57; the int cast truncates toward zero, and
        // near 90 degrees the huge result saturates at Integer.MAX_VALUE.
        double trigMultiplier = Math.tan(Math.toRadians(angle));
        return (int) (trigMultiplier * 100);
    }

    // returns the "%" sign, formatted at half size
    public static SpannableStringBuilder percentSign()
    {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append("%");
        // The span covers the single "%" character.
        ss.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
        return ss;
    }

    // formats a large pure integer, adding spaces every three digits
    public static String formatGroupedNumber(long number)
    {
        // Locale.US guarantees comma grouping before the replace, so 1234567 becomes "1,234,567"
        // and then "1 234 567"; -1234 becomes "-1 234".
        return String.format(Locale.US, "%,d", number).replace(',', ' ');
    }

    // formats a value and adds the desired units, with the units formatted in a smaller size
    public static CharSequence formatValueWithUnit(String valueString, String unitName)
    {
        String beforeDecimal;
        String afterDecimal = "";
        long wholeValue = 0;

        // The value is split at the first '.', or else at the first ','. For example, "1540.5"
        // gives "1540" and ".5", and the result is "1 540.5 m".
        int decimalIndex = valueString.indexOf('.');
        if(decimalIndex == -1)
        {
            decimalIndex = valueString.indexOf(',');
        }
        if(decimalIndex != -1)
        {
            beforeDecimal = valueString.substring(0, decimalIndex);
            afterDecimal = valueString.substring(decimalIndex);
        }
        else
        {
            beforeDecimal = valueString;
        }

        try
        {
            // If the whole part does not parse, for example "" or "abc", wholeValue stays 0 and
            // "0" is shown, while the decimal part is still appended.
            wholeValue = Long.parseLong(beforeDecimal);
        }
        catch(NumberFormatException e) {}


        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(formatGroupedNumber(wholeValue)).append(afterDecimal);
        // The half-size span starts at the separating space and runs through the unit name.
        int start = ss.length();
        ss.append(" ").append(unitName);
        int end = ss.length();
        ss.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    // returns the text "-" if there was no value, otherwise formats and returns the distance
    public CharSequence formatDistanceOrDash(float distanceInMeters)
    {
        // -9999 marks a missing value, which is shown as a plain dash.
        if(distanceInMeters == -9999)
        {
            return "-";
        }
        return formatDistance(distanceInMeters);
    }


    // returns the label for this distance (e.g. "vertical ft" or "vertical m")
    public String getDistanceLabel()
    {
        // The unit comes first and the localized "vertical" word second.
        return getDistanceUnit() + " " + context.getResources().getString(R.string.vertical);
    }

    // returns just the distance unit as a string (e.g. "ft" or "m"
    public String getDistanceUnit()
    {
        if(unitSystem == UnitSystem.IMPERIAL)
        {
            return context.getResources().getString(R.string.units_feet_short);
        }
        else
        {
            return context.getResources().getString(R.string.units_meters_short);
        }
    }

    public String getLongDistanceUnit()
    {
        if(unitSystem == UnitSystem.METRIC)
        {
            return context.getString(R.string.units_kilometers_short);
        }
        return context.getString(R.string.units_miles_short);
    }

    // for distances formatted as 100 m instead of 0.1 km or 0.0 km
    public SpannableStringBuilder formatDistance(float distanceInMeters)
    {
        return formatDistanceWithUnit(distanceInMeters, true);
    }

    public SpannableStringBuilder formatDistanceWithUnit(float distanceInMeters, boolean showLabel)
    {
        return formatDistanceSpans(distanceInMeters, showLabel, false);
    }

    public SpannableStringBuilder formatDistanceSpans(float distanceInMeters, boolean showLabel, boolean compactSpacing)
    {
        float relativeSize = 0.5f;
        SpannableStringBuilder ss = new SpannableStringBuilder();
        String distanceValue;
        String suffix = "";


        if(unitSystem == UnitSystem.METRIC)
        {
            // Math.round rounds halves up, so 152.5 m shows as "153".
            distanceValue = "" + Math.round(distanceInMeters);

            if(showLabel)
            {
                suffix = " " + context.getString(R.string.units_meters_short) + " " + context.getString(R.string.vertical);
            }
            ss.append(distanceValue + suffix);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            // Only the digits are bold. When showLabel is false the suffix is empty, and the
            // normal and size spans cover nothing.
            ss.setSpan(boldSpan, 0, distanceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, distanceValue.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The suffix is shown at 75% in compact mode and at 50% otherwise.
            ss.setSpan(new RelativeSizeSpan(compactSpacing ? 0.75f : relativeSize), distanceValue.length(), ss.length(), 0);
        }
        else
        {
            // imperial
            double feet = distanceInMeters * feetPerMeter;
            // 100 m × 3.2808 = 328.08 ft, which shows as "328".
            distanceValue = "" + Math.round(feet);
            if(showLabel)
            {
                suffix = " " + context.getString(R.string.units_feet_short) + " " + context.getString(R.string.vertical);
            }
            ss.append(distanceValue + suffix);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            ss.setSpan(boldSpan, 0, distanceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, distanceValue.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(compactSpacing ? 0.75f : relativeSize), distanceValue.length(), ss.length(), 0);
        }


        return ss;
    }

    public SpannableStringBuilder formatDistanceCompact(float distanceInMeters)
    {
        return formatDistanceSpans(distanceInMeters, true, true);
    }


    // for long distances like 1,600.9 km instead of 1,600,900 m or 0.9 m
    public SpannableStringBuilder formatLongDistance(float distanceInMeters)
    {
        return formatLongDistanceWithUnit(distanceInMeters, true);
    }

    public SpannableStringBuilder formatLongDistanceWithUnit(float distanceInMeters, boolean showLabel)
    {
        if(unitSystem == UnitSystem.METRIC)
        {
            // kilometers for metric, 1 digit
            double km = distanceInMeters * kilometresPerMeter;

            // RoundingMode.DOWN truncates, so 1599 m becomes 1.599 km and then 1.5, never 1.6.
            BigDecimal bd = BigDecimal.valueOf(km).setScale(1, RoundingMode.DOWN);
            // The default locale sets the decimal separator, so "1,5" can appear; that is why the
            // bold boundary below also looks for a comma.
            String valueString = String.format("%.1f", bd);

            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append(valueString);
            if(showLabel)
            {
                ss.append(" " + context.getString(R.string.units_kilometers_short));
            }
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            // For "1.5 km", "1" is bold, and ".5 km" is normal weight at 75% size.
            int boldUntil = valueString.indexOf(".");
            if(boldUntil == -1)
            {
                boldUntil = valueString.indexOf(",");
            }
            if(boldUntil == -1)
            {
                // With no separator at all, the whole value is bold and only the label is shrunk.
                boldUntil = valueString.length();

            }
            ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

            return ss;
        }
        else
        {
            // miles for imperial
            double miles = distanceInMeters * milesPerMeter;
            // 1609 m × 0.000621371192 = 0.9998 miles, which truncates to 0.9.
            BigDecimal bd = BigDecimal.valueOf(miles).setScale(1, RoundingMode.DOWN);
            String valueString = String.format("%.1f", bd);

            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append(valueString);
            if(showLabel)
            {
                ss.append(" " + context.getString(R.string.units_miles_short));
            }
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int boldUntil = valueString.indexOf(".");
            if(boldUntil == -1)
            {
                boldUntil = valueString.indexOf(",");
            }
            if(boldUntil == -1)
            {
                boldUntil = valueString.length();

            }
            ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

            return ss;
        }
    }

    public String formatMonthYear(long time)
    {
        calendar.setTimeInMillis(time);
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // Calendar.MONTH is zero-based, so January reads monthNames[0].
        ss.append(monthNames[calendar.get(Calendar.MONTH)]);
        ss.append(" ");
        ss.append(String.valueOf(calendar.get(Calendar.YEAR)));
        return ss.toString();
    }

    public SpannableStringBuilder formatSpeed(float speedKmh)
    {
        return formatSpeedWithUnit(speedKmh, true);
    }

    public SpannableStringBuilder formatSpeedWithUnit(float speedKmh, boolean showLabel)
    {
        // values above 10000 are treated as invalid
        if(speedKmh > 10000)
        {
            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append("-");
            return ss;
        }

        // takes care of it when speed is infinity or not a number
        if(Float.isInfinite(speedKmh) || Float.isNaN(speedKmh))
        {
            // Only NaN and negative infinity reach this point, and both are shown as 0.0.
            speedKmh = 0;
        }

        if(unitSystem == UnitSystem.METRIC)
        {
            // %.1f rounds half up in the default locale, so 12.34 shows as "12.3" or "12,3".
            String valueString = String.format("%.1f", speedKmh);
            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append(valueString);
            if(showLabel)
            {
                ss.append(" " + context.getString(R.string.units_speed_metric));
            }
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int boldUntil = valueString.indexOf(".");
            if(boldUntil == -1)
            {
                boldUntil = valueString.indexOf(",");
            }
            if(boldUntil == -1)
            {
                boldUntil = valueString.length();

            }
            ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

            return ss;
        }
        else
        {
            // kilometres per hour to miles per hour
            String valueString = String.format("%.1f", speedKmh * 0.621371192);

            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append(valueString);
            if(showLabel)
            {
                ss.append(" " + context.getString(R.string.units_speed_imperial));
            }
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int boldUntil = valueString.indexOf(".");
            if(boldUntil == -1)
            {
                boldUntil = valueString.indexOf(",");
            }
            if(boldUntil == -1)
            {
                boldUntil = valueString.length();

            }
            ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);
            return ss;
        }
    }

    public SpannableStringBuilder formatTrackDistance(float distanceInMeters, boolean longFormat)
    {
        return formatTrackDistanceFull(distanceInMeters, longFormat, true, false);
    }

    public SpannableStringBuilder formatTrackDistanceFull(float distanceInMeters, boolean longFormat, boolean showLabel, boolean showValueIfZero)
    {
        // Zero or negative distances become a bold "-" unless showValueIfZero is set, in which
        // case negative values are formatted as they are.
        if(distanceInMeters <= 0 && !showValueIfZero)
        {
            SpannableStringBuilder ss = new SpannableStringBuilder();
            ss.append("-");
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            ss.setSpan(boldSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        if(unitSystem == UnitSystem.METRIC)
        {
            if(longFormat)
            {
                // kilometers for metric, 1 digit
                double km = distanceInMeters * kilometresPerMeter;

                BigDecimal bd = BigDecimal.valueOf(km).setScale(1, RoundingMode.DOWN);
                String valueString = String.format("%.1f", bd);

                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(valueString);
                if(showLabel)
                {
                    ss.append(" " + context.getString(R.string.units_kilometers_short));
                }
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
                int boldUntil = valueString.indexOf(".");
                if(boldUntil == -1)
                {
                    boldUntil = valueString.indexOf(",");
                }
                if(boldUntil == -1)
                {
                    boldUntil = valueString.length();

                }
                ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

                return ss;
            }
            else
            {
                // Whole meters have no decimal part, so the bold span covers the whole number.
                String valueString = Math.round(distanceInMeters)+"";

                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(valueString);
                if(showLabel)
                {
                    ss.append(" " + context.getString(R.string.units_meters_short));
                }
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
                int boldUntil = valueString.length();
                ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

                return ss;
            }
        }
        else
        {
            if(longFormat)
            {
                // miles for imperial
                double miles = distanceInMeters * milesPerMeter;
                BigDecimal bd = BigDecimal.valueOf(miles).setScale(1, RoundingMode.DOWN);
                String valueString = String.format("%.1f", bd);

                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(valueString);
                if(showLabel)
                {
                    ss.append(" " + context.getString(R.string.units_miles_short));
                }
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
                int boldUntil = valueString.indexOf(".");
                if(boldUntil == -1)
                {
                    boldUntil = valueString.indexOf(",");
                }
                if(boldUntil == -1)
                {
                    boldUntil = valueString.length();

                }
                ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

                return ss;
            }
            else
            {
                // 250 m × 3.2808 = 820.2, which shows as "820" ft.
                String valueString = Math.round(distanceInMeters * feetPerMeter)+"";

                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(valueString);
                if(showLabel)
                {
                    ss.append(" " + context.getString(R.string.units_feet_short));
                }
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
                int boldUntil = valueString.length();
                ss.setSpan(boldSpan, 0, boldUntil, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(normalSpan, boldUntil, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.75f), boldUntil, ss.length(), 0);

                return ss;
            }
        }
    }

    public String getSpeedUnit()
    {
        if(unitSystem == UnitSystem.METRIC)
        {
            // The unit matches formatSpeedWithUnit, which converts km/h to mph for imperial.
            return context.getString(R.string.units_speed_metric);
        }
        else
        {
            return context.getString(R.string.units_speed_imperial);
        }
    }

    public String getDefaultLabel()
    {
        return context.getString(R.string.n_a_status_label);
    }

    public String getDistanceUnitName(boolean longFormat)
    {
        if (unitSystem == UnitSystem.METRIC)
        {
            // longFormat selects the unit of the one-decimal formats (km or mi), and the short
            // format selects whole meters or feet.
            if (longFormat)
                return context.getString(R.string.units_kilometers_short);
            else
                return context.getString(R.string.units_meters_short);
        }
        else
        {
            if (longFormat)
                return context.getString(R.string.units_miles_short);
            else
                return context.getString(R.string.units_feet_short);
        }
    }

    public long toWholeDistance(float distanceInMeter) {
        // The cast truncates toward zero: 1999 m gives 1 km, and in imperial 1999 × 0.000621 =
        // 1.24 gives 1 mile.
        if (unitSystem == UnitSystem.METRIC)
            return (long)(distanceInMeter / 1000f);
        else
            return (long)(distanceInMeter * milesPerMeter);
    }


    // an altitude with its unit, e.g. "1 540 m"
    public CharSequence formatAltitude(float altitudeInMeters)
    {
        return formatAltitudeValue(altitudeInMeters, false);
    }

    // an altitude with its unit; large values get the unit on a line of its own
    public CharSequence formatAltitudeValue(float altitudeInMeters, boolean large)
    {
        // Feet for imperial and meters for metric, with no km or mile scaling regardless of size.
        double value = unitSystem == UnitSystem.METRIC ? altitudeInMeters : altitudeInMeters * feetPerMeter;
        if (large)
        {
            // Large values get a grouped number, a newline and the unit, with no spans: 1540 gives
            // "1 540\nm".
            return formatGroupedNumber(Math.round(value)) + "\n" + getDistanceUnitName(false);
        }
        // The rounded whole number goes through formatValueWithUnit, so 1540 gives "1 540 m" with
        // the unit at half size.
        return formatValueWithUnit("" + Math.round(value), getDistanceUnitName(false));
    }

    // a height gained or lost, with its sign
    public CharSequence formatAltitudeDelta(float deltaInMeters, boolean large)
    {
        // The magnitude is formatted and the sign prepended, so -12.4 gives "-12 m", 0 gives "+0
        // m", and -0.4 gives "-0 m".
        CharSequence value = formatAltitudeValue(Math.abs(deltaInMeters), large);
        return new SpannableStringBuilder(deltaInMeters < 0 ? "-" : "+").append(value);
    }

    // a short distance in m or ft with its unit
    public CharSequence formatDistanceValue(float distanceInMeters)
    {
        // Produces the same text as formatAltitude: whole meters or feet with a half-size unit.
        return formatAltitudeValue(distanceInMeters, false);
    }
}
