/*
 * Turns raw measurements into styled display text in either metric or imperial units, chosen once
 * when the formatter is built from the "units" preference. Each formatter method converts the
 * value if imperial, formats it, then applies spans so the leading number is bold and the
 * remainder (fraction and unit label) is normal and shrunk. Month names come from a resource array
 * indexed by a shared Calendar. Static helpers convert body height and weight independently of the
 * chosen unit.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.Units;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class UnitsFormatter {

    /**
     * Conversion factors per meter and per km/h, applied only on the imperial branches.
     */
    private final double METERS_TO_FEET = 3.280839895;
    private final double METERS_TO_MILES = 0.000621371192;
    private final double KMH_TO_MPH = 0.621371192;

    /**
     * Written as a float literal, so the double holds about 2.5399999618, not exactly 2.54.
     */
    private static final double CM_PER_INCH = 2.54f;
    private static final double LBS_PER_KG = 2.20462262;

    private Units unit;

    private String[] monthsNames;

    private Calendar calendar;

    private Context context;

    /**
     * The unit is read only here; a later change of the "units" preference needs a new formatter
     * to take effect. Value 0 means metric, any other value imperial.
     */
    public UnitsFormatter(Context context){
        calendar = Calendar.getInstance();
        this.context = context;
        int units = PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0);
        if(units == 0){
            unit = Units.METRIC;
        }else{
            unit = Units.IMPERIAL;
        }

        // Indexed by Calendar.MONTH (0 to 11), so the array needs twelve entries.
        monthsNames = context.getResources().getStringArray(R.array.month_names);
    }

    /**
     * Both parts truncate rather than round: 180 cm → 70.87 in → 5 ft and 70.87 % 12 = 10.87 → 10
     * in.
     */
    public static int[] getFtInFromCm(float cm){
        double inches = cm / CM_PER_INCH;

        int ft = (int) (inches / 12);
        int in = (int) (inches % 12);

        return new int[]{ft, in};
    }

    /**
     * For example 70 kg × 2.20462262 ≈ 154.32 lbs; getKgFromLbs divides by the same factor.
     */
    public static float getLbsFromKg(float kg){
        return (float) LBS_PER_KG * kg;
    }

    public static float getKgFromLbs(float lbs){
        return lbs / (float) LBS_PER_KG;
    }

    /**
     * Distance is truncated, not rounded, to one decimal: 1299 m → 1.299 km → 1.2 km.
     * String.format uses the default locale, so the separator may be a comma; the search below
     * tries '.' then ',' and, if neither is found, makes the whole number bold.
     */
    public SpannableStringBuilder getFormattedDistance(float distanceInM) {
        if (unit == Units.METRIC) {
            float km = distanceInM / 1000f;
            BigDecimal bd = BigDecimal.valueOf(km);
            bd = bd.setScale(1, RoundingMode.DOWN);
            String distance = String.format("%.1f", bd);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(distance + " " + context.getString(R.string.km));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int index = distance.indexOf(".");
            if (index == -1) {
                index = distance.indexOf(",");
            }
            if (index == -1) {
                index = distance.length();
            }
            s.setSpan(boldSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, index, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The fraction and unit label are drawn at 75% of the bold integer part's size.
            s.setSpan(new RelativeSizeSpan(0.75f), index, s.length(), 0);
            return s;
        } else {
            // For example 5000 m × 0.000621371192 ≈ 3.107 mi, truncated to 3.1 mi.
            double mi = distanceInM * METERS_TO_MILES;
            BigDecimal bd = BigDecimal.valueOf(mi);
            bd = bd.setScale(1, RoundingMode.DOWN);
            String distance = String.format("%.1f", bd);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(distance + " " + context.getString(R.string.mi));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int index = distance.indexOf(".");
            if (index == -1) {
                index = distance.indexOf(",");
            }
            if (index == -1) {
                index = distance.length();
            }
            s.setSpan(boldSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, index, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.75f), index, s.length(), 0);
            return s;
        }
    }

    /**
     * Altitude is rounded to the nearest whole unit, so there is no fraction; the bold span covers
     * the digits and the unit text is at half size.
     */
    public SpannableStringBuilder getFormattedAltitude(float altitudeInM) {
        if (unit == Units.METRIC) {
            String altitude = "" + Math.round(altitudeInM);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(altitude + " " + context.getString(R.string.m) + " " + context.getString(R.string.npm));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            s.setSpan(boldSpan, 0, altitude.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, altitude.length(), s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.5f), altitude.length(), s.length(), 0);
            return s;
        } else {
            // For example 1000 m × 3.280839895 ≈ 3280.84 → 3281 ft.
            double ft = altitudeInM * METERS_TO_FEET;
            String altitude = "" + Math.round(ft);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(altitude + " " + context.getString(R.string.ft) + " " + context.getString(R.string.npm));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            s.setSpan(boldSpan, 0, altitude.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, altitude.length(), s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.5f), altitude.length(), s.length(), 0);
            return s;
        }
    }

    /**
     * The input is taken as km/h, since only the imperial branch converts it. Unlike distance,
     * %.1f rounds half-up instead of truncating.
     */
    public SpannableStringBuilder getFormattedSpeed(float speed) {
        if (unit == Units.METRIC) {
            String speedString = String.format("%.1f", speed);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(speedString + " " + context.getString(R.string.km_h));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int index = speedString.indexOf(".");
            if (index == -1) {
                index = speedString.indexOf(",");
            }
            if (index == -1) {
                index = speedString.length();
            }
            s.setSpan(boldSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, index, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.75f), index, s.length(), 0);
            return s;
        } else {
            // For example 50 km/h × 0.621371192 ≈ 31.07 → "31.1 mph".
            double maxSpeedMi = speed * KMH_TO_MPH;
            String maxSpeedString = String.format("%.1f", maxSpeedMi);
            SpannableStringBuilder s = new SpannableStringBuilder();
            s.append(maxSpeedString + " " + context.getString(R.string.mph));
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            StyleSpan normalSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
            int index = maxSpeedString.indexOf(".");
            if (index == -1) {
                index = maxSpeedString.indexOf(",");
            }
            if (index == -1) {
                index = maxSpeedString.length();
            }
            s.setSpan(boldSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(normalSpan, index, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.75f), index, s.length(), 0);
            return s;
        }
    }

    /**
     * Reuses the shared Calendar in the default time zone, so each call overwrites its time; the
     * result is a plain String such as the month name, a space and a four-digit year.
     */
    public String getFormattedMonthName(long timeStamp) {
        calendar.setTimeInMillis(timeStamp);
        SpannableStringBuilder out = new SpannableStringBuilder();
        out.append(monthsNames[calendar.get(Calendar.MONTH)]);
        out.append(" ");
        out.append(String.valueOf(calendar.get(Calendar.YEAR)));
        return out.toString();
    }

    /**
     * Two resource strings on separate lines: the first is bold, the second is half size from the
     * line break to the end.
     */
    public SpannableStringBuilder getFreeOverlayWatchAdText(){
        String watchAd = context.getString(R.string.watch_ad);
        String seconds60 = context.getString(R.string.free_access_60_min);
        SpannableStringBuilder out = new SpannableStringBuilder();
        out.append(watchAd);
        out.append("\n");
        out.append(seconds60);

        StyleSpan styleBold = new StyleSpan(android.graphics.Typeface.BOLD);
        out.setSpan(styleBold, 0, watchAd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        out.setSpan(new RelativeSizeSpan(0.5f), watchAd.length(), out.length(), 0);

        return out;
    }

}
