package app.sources;

import app.results.ElevationResult;

public interface ElevationSource {
    ElevationResult lookupElevation(double lat, double lon);

    String getName();

    boolean allowsAnonymous();
}
