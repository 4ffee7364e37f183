package app.weather;

import android.content.Context;

import org.json.JSONObject;

import java.util.Locale;

import app.download.DownloadPolicy;
import app.results.ElevationResult;
import app.sources.ElevationSource;

/**
 * The Open-Elevation lookup API (GET .../api/v1/lookup?locations=LAT,LON). The service URL is the system
 * property exalocation.openelevation.url.
 */
public class OpenElevationProvider implements ElevationSource {

    private final Context context;
    private DownloadPolicy downloadPolicy;

    public OpenElevationProvider(Context context) {
        this.context = context;
    }

    public void setDownloadPolicy(DownloadPolicy downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    @Override
    public ElevationResult lookupElevation(double lat, double lon) {
        if (downloadPolicy != null && !downloadPolicy.tryAcquire()) return new ElevationResult(24, "Too many requests");
        try {
            String url = String.format(Locale.US, "%s?locations=%f,%f",
                    System.getProperty("exalocation.openelevation.url", "https://api.open-elevation.com/api/v1/lookup"), lat, lon);
            String body = WeatherHttp.get(url, "SkiTracker " + context.getPackageName());
            if (body == null) return new ElevationResult(20, "No elevation");
            JSONObject r = new JSONObject(body).getJSONArray("results").getJSONObject(0);
            return new ElevationResult(r.getDouble("elevation"), r.getDouble("latitude"), r.getDouble("longitude"));
        } catch (Exception e) {
            return new ElevationResult(-1, e.toString());
        }
    }

    @Override
    public String getName() {
        return "OPEN_ELEVATION";
    }

    @Override
    public boolean allowsAnonymous() {
        return true;
    }
}
