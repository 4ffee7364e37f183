package app.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.store.ResortRepository;

import java.util.Locale;

/**
 * Detects the device's country and resolves its name.
 */
public abstract class CountryResolver {

    /**
     * Resolves a country name from SIM/network info or the device locale.
     * Returns null if no country can be detected or no name is known for it.
     */
    public static String resolveCountryName(Context context) {
        String code = detectCountryCode(context);
        // Returns early without touching the repository.
        if (code == null) return null;

        ResortRepository repo = ResortRepository.getInstance(context);
        // A name from the repository takes precedence over the locale's name. ISO codes match
        // case-insensitively.
        for (ResortRepository.CountryEntry country : (java.util.List<ResortRepository.CountryEntry>) repo.getCountries()) {
            if (country.iso != null && country.iso.equalsIgnoreCase(code)) {
                return country.name;
            }
        }

        // An empty language makes only the region matter. The name is always in English, whatever
        // the device language.
        String displayCountry = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        // For codes it doesn't know, getDisplayCountry returns the code itself or an empty string.
        // Both count as no name.
        if (displayCountry.isEmpty() || displayCountry.equalsIgnoreCase(code)) return null;
        return displayCountry;
    }

    /**
     * Detects a two-letter ISO 3166-1 country code from SIM/network info and
     * the device locale. Returns null if nothing usable is found.
     */
    public static String detectCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService may return null, and then only the locale is consulted.
        if (tm != null) {
            // SIM card country first, then the country of the current network.
            String sim = normalizeCountryCode(tm.getSimCountryIso());
            if (sim != null) return sim;
            String network = normalizeCountryCode(tm.getNetworkCountryIso());
            if (network != null) return network;
        }
        // Fall back to the user's locale region (e.g. "en" + "US" -> "US").
        String localeCountry = Locale.getDefault().getCountry();
        return normalizeCountryCode(localeCountry);
    }

    private static String normalizeCountryCode(String code) {
        // Rejects empty values and anything not exactly two characters, such as three-digit locale
        // regions like "419".
        if (code == null || code.length() != 2) return null;
        return code.toUpperCase(Locale.US);
    }
}
