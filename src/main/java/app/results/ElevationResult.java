package app.results;

/**
 * An elevation (metres) at a position, or an error: 20 tile not available, 21 no such file, 22 parse error,
 * other codes from the sources.
 */
public class ElevationResult {
    private final double elevation;
    private final double latitude;
    private final double longitude;
    private final int errorCode;
    private final String errorMessage;

    public ElevationResult(double elevation, double latitude, double longitude) {
        this.elevation = elevation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorCode = 0;
        this.errorMessage = null;
    }

    public ElevationResult(int errorCode, String errorMessage) {
        this.elevation = -9999;
        this.latitude = 0;
        this.longitude = 0;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public double getElevation() { return elevation; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }
}
