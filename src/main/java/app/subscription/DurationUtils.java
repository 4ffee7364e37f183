/*
 * Turns billing period strings and micro-unit prices into numbers for display. Period strings
 * become approximate day counts, and a yearly price becomes a monthly amount and a percentage
 * discount against the monthly price.
 */
package app.subscription;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DurationUtils {

    private static final Pattern PERIOD_PATTERN =
            Pattern.compile("^P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?$");

    public static long parseDays(String duration) {
        if (duration == null) {
            return 0;
        }
        // Input is trimmed and upper-cased first, so " p1m " matches; null or any non-matching
        // string gives 0.
        Matcher m = PERIOD_PATTERN.matcher(duration.trim().toUpperCase(Locale.US));
        if (!m.matches()) {
            return 0;
        }
        // Uses fixed unit lengths rather than calendar days, so P1Y2W gives 365 + 14 = 379.
        return  groupValue(m, 1) * 365
                + groupValue(m, 2) * 30
                + groupValue(m, 3) * 7
                + groupValue(m, 4);
    }

    private static long groupValue(Matcher m, int index) {
        String value = m.group(index);
        return value == null ? 0 : Long.parseLong(value);
    }

    public static String formatMonthly(long yearlyMicros) {
        double monthlyCost = (yearlyMicros / 1_000_000.0) / 12.0;
        return String.format(Locale.getDefault(), "%.2f", monthlyCost);
    }

    public static int discountPercent(long yearlyMicros, long monthlyMicros) {
        if (yearlyMicros <= 0 || monthlyMicros <= 0) {
            return 0;
        }
        // Example: yearly 60,000,000 and monthly 10,000,000 micros give 100 - 6e9 / 1.2e8 = 50; a
        // yearly price above twelve monthly payments clamps to 0.
        return Math.max((int) Math.round(100.0 - (yearlyMicros * 100.0) / (monthlyMicros * 12.0)),
                0);
    }
}
