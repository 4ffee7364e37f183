package app.subscription;

import java.util.Locale;

/** Price arithmetic for the plan sheet; amounts are in micros, as the store gives them. */
public final class PriceUtils {

    private PriceUtils() {
    }

    /** How many percent the yearly price saves against twelve monthly payments (0 when none). */
    public static int discountPercent(long monthlyMicros, long yearlyMicros) {
        if (monthlyMicros <= 0 || yearlyMicros <= 0) {
            return 0;
        }
        long fullYear = monthlyMicros * 12;
        return yearlyMicros >= fullYear ? 0 : (int) Math.round(100.0 * (fullYear - yearlyMicros) / fullYear);
    }

    public static String formatAmount(long micros) {
        return String.format(Locale.getDefault(), "%.2f", micros / 1_000_000.0);
    }
}
