package tilesource;

import app.results.ElevationResult;
import app.sources.ElevationSource;

/** An elevation source that reads tiles; a lookup is a read of the tile holding the position. */
public abstract class BaseTileSource implements ElevationSource {

    public abstract boolean isAvailable();

    public abstract ElevationResult getElevation(double lat, double lng);

    @Override
    public ElevationResult lookupElevation(double lat, double lon) {
        return getElevation(lat, lon);
    }

    @Override
    public boolean allowsAnonymous() {
        return false;
    }
}
