package app.sources;

/** Told of each lookup of a combined source: which source answered, or why one failed. */
public abstract class ElevationListener {
    public void onLoaded(String source, double elevation) { }

    public void onLoadFailed(String source, long errorCode, String errorMessage) { }
}
