package app.weather;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import com.dranotia.exalocation.models.ElevationAPIResponseModel;
import com.dranotia.exalocation.utils.JsonParser;

import app.download.DownloadPolicy;
import app.identity.ExaIdentity;
import app.results.ElevationResult;
import app.sources.ElevationSource;

/**
 * The Exa elevation API: POST of the signed key to <url>/<apiKey>.php?lat=..&lon=.., answer in the
 * results[].elevation/location JSON. The service URL is the system property exalocation.elevation.url.
 */
public class ExaElevationProvider implements ElevationSource {

    private final String apiKey;
    private DownloadPolicy downloadPolicy;
    private ExaIdentity identity;

    public ExaElevationProvider(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setDownloadPolicy(DownloadPolicy downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    public void setIdentity(ExaIdentity identity) {
        this.identity = identity;
    }

    @Override
    public ElevationResult lookupElevation(double lat, double lon) {
        if (identity == null) return new ElevationResult(23, "No identity provided");
        if (downloadPolicy != null && !downloadPolicy.tryAcquire()) return new ElevationResult(24, "Too many requests");
        try {
            String url = String.format(Locale.US, "%s%s.php?lat=%f&lon=%f",
                    System.getProperty("exalocation.elevation.url", "https://elevation.example/tile/"), apiKey, lat, lon);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(identity.getKey());
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) return new ElevationResult(code, "HTTPStatus_" + code);
            JsonParser parser = new JsonParser(null);
            ElevationAPIResponseModel model = parser.parseElevationAPIResponse(parser.getJSONFromUrl(conn.getInputStream()));
            if (model == null) return new ElevationResult(20, "No elevation");
            return new ElevationResult(model.getElevation(), model.getLatitude(), model.getLongitude());
        } catch (Exception e) {
            return new ElevationResult(-1, e.toString());
        }
    }

    @Override
    public String getName() {
        return "EXA_API";
    }

    @Override
    public boolean allowsAnonymous() {
        return false;
    }
}
