package app.sources;

import java.util.ArrayList;
import java.util.List;

import app.results.ElevationResult;

/**
 * Asks its sources in the order they were added until one gives an elevation. Offline, only the first
 * (the cache of downloaded tiles) is asked.
 */
public class CombinedElevationSource implements ElevationSource {

    private final List<ElevationSource> sources = new ArrayList<>();
    private ElevationListener analytics;

    public void addSource(ElevationSource source) {
        sources.add(source);
    }

    public void setAnalytics(ElevationListener analytics) {
        this.analytics = analytics;
    }

    public boolean hasSources() {
        return !sources.isEmpty();
    }

    /** The first elevation found, or null when no source has one. */
    public ElevationResult findElevation(double lat, double lon, boolean offline) {
        for (ElevationSource source : sources) {
            ElevationResult result = source.lookupElevation(lat, lon);
            if (result != null && result.getErrorCode() == 0 && result.getElevation() > -9000) {
                if (analytics != null) analytics.onLoaded(source.getName(), result.getElevation());
                return result;
            }
            if (analytics != null)
                analytics.onLoadFailed(source.getName(), result == null ? -1 : result.getErrorCode(), result == null ? null : result.getErrorMessage());
            if (offline) break;
        }
        return null;
    }

    @Override
    public ElevationResult lookupElevation(double lat, double lon) {
        ElevationResult result = findElevation(lat, lon, false);
        return result != null ? result : new ElevationResult(20, "No elevation source answered");
    }

    @Override
    public String getName() {
        return "COMBINED";
    }

    @Override
    public boolean allowsAnonymous() {
        for (ElevationSource s : sources) if (s.allowsAnonymous()) return true;
        return false;
    }
}
