/*
 * Builds and caches, in static fields, the elevation sources used app-wide: a cached tile source
 * and a direct tile provider, each wrapped in a ThrottledElevationSource, plus an Open-Elevation
 * provider, all joined in one CombinedElevationSource. Request quotas and cache age depend on
 * whether the full version is unlocked. Both tile sources get a signed identity whose key comes
 * from a bundled bitmap and the current time. getCombinedSource creates the analytics listener
 * before the sources that use it. The static helpers at the end refresh, feed readings to, or
 * toggle the wrapped sources once they exist.
 */
package app.elevation;

import app.download.DownloadPolicy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dranotia.exalocation.datasource.sources.cached.CachedTileSource;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SettingsPrefs;

import app.sources.CombinedElevationSource;
import app.signing.SignedExaIdentity;
import app.identity.ExaIdentity;
import app.identity.IdentityValidator;
import app.identity.KeyProvider;

import app.weather.ExaElevationProvider;
import app.weather.OpenElevationProvider;

/**
 provides convenient adjusted sources of elevation
 */
public abstract class ElevationSources {

    /**
     * Lazily created singletons shared by every caller; each getter creates its object on the
     * first call and returns the same one afterwards.
     */
    private static CombinedElevationSource combinedSource;
    private static ThrottledElevationSource offlineSource;
    private static ThrottledElevationSource cachedSource;

    private static ExaElevationProvider tileSource;
    private static CachedTileSource cachedExaSource;
    private static OpenElevationProvider openElevationSource;
    private static ElevationAnalytics analytics;

    /**
     * create signed identity with a time based key and a timestamp validator
     */
    private static SignedExaIdentity buildConfig(Context context) {
        // Fixed key from buildKey plus a per-signature key from TimestampKeyProvider; the
        // validator is attached after build().
        final SignedExaIdentity.Builder builder = new SignedExaIdentity.Builder();
        builder.setKey(buildKey(context));
        builder.setKeyProvider(new TimestampKeyProvider());
        final SignedExaIdentity identity = builder.build();
        identity.setValidator(new CacheAgeValidator());
        return identity;
    }

    /**
     * Quota is 30 requests per 10 s when unlocked, otherwise 10 per 3 s. The status listener is
     * the current analytics field, so analytics must be assigned before this runs, as
     * getCombinedSource does.
     */
    protected static CachedTileSource createCachedSource(Context context) {
        if (tileSource == null) {
            cachedExaSource = new CachedTileSource(
                    context,
                    context.getString(R.string.elevation_provider_key));
            if (SettingsPrefs.isFullVersionUnlocked(context))
                //  cached Exa API max 30 requests / 10 seconds
                cachedExaSource.setDownloadPolicy(new DownloadPolicy(10000L, 30.0));
            else
                //  cached Exa API max 10 requests / 3 seconds quota
                cachedExaSource.setDownloadPolicy(new DownloadPolicy(3000L, 10.0));

            cachedExaSource.setIdentity(buildConfig(context));
            cachedExaSource.setStatusListener(analytics);
            cachedExaSource.setUpdateCounters(false);
        }
        return cachedExaSource;
    }

    /**
     * Wrapper reports the tile provider's name. Unlocked builds cache a value for 60 s instead of
     * the 10-minute default.
     */
    public static ThrottledElevationSource getCachedSource(Context context) {
        if (cachedSource == null) {
            cachedSource = new ThrottledElevationSource(
                    createCachedSource(context),
                    getTileSource(context).getName(), false);
            if (SettingsPrefs.isFullVersionUnlocked(context)) cachedSource.setMaxAge(60 * 1000);
        }
        return cachedSource;
    }

    /**
     * Same throttling as the cached wrapper, but over the direct tile provider.
     */
    protected static ThrottledElevationSource getOfflineSource(Context context) {
        if (offlineSource == null) {
            offlineSource = new ThrottledElevationSource(
                    getTileSource(context),
                    getTileSource(context).getName(), false);
            if (SettingsPrefs.isFullVersionUnlocked(context)) offlineSource.setMaxAge(60 * 1000);
        }
        return offlineSource;
    }

    protected static ExaElevationProvider getTileSource(Context context) {
        if (tileSource == null) {
            // Unlocked builds allow 20 requests per 5 s, others 50 per 10 s.
            tileSource = new ExaElevationProvider(context.getString(R.string.elevation_provider_key));
            if (SettingsPrefs.isFullVersionUnlocked(context))
                //  OFFLINE Exa API max 20 requests / 5 sec quota
                tileSource.setDownloadPolicy(new DownloadPolicy(5000L, 20.0));
            else
                // max 50 requests / 10 sec
                tileSource.setDownloadPolicy(new DownloadPolicy(10000L, 50.0));

            tileSource.setIdentity(buildConfig(context));
        }
        return tileSource;
    }

    /**
     * Build api key for signature and caching based on pixels of a bundled bitmap
     */
    private static byte[] buildKey(Context context) {


        // The key depends only on the bundled icon's pixels and the length n of the package name,
        // so it is the same on every call.
        Resources resources = context.getResources();
        Bitmap background = BitmapFactory.decodeResource(resources, R.mipmap.ic_exa);
        int length = context.getApplicationContext().getPackageName().length();

        int[] c = new int[1 + length + length];

        // Samples n pixels for i from n to 2n-1 at ((i mod (width-10))+1, (i mod (height-10))+1);
        // the bitmap must be over 10 pixels in each direction. Only the first n slots of c are
        // filled.
        for (int i = length; i < length + length; i++) {
            int j = i % (background.getWidth() - 10);
            int k = i % (background.getHeight() - 10);
            c[i - length] = background.getPixel(j + 1, k + 1);
        }
        // Key text is 'x' followed by the absolute value of each sampled ARGB int, encoded with
        // the default charset.
        StringBuilder sb = new StringBuilder();
        sb.append('x');
        for (int i = 0; i < length; i++) {
            sb.append(Math.abs(c[i]));
        }
        return sb.toString().getBytes();
    }

    private static OpenElevationProvider getOpenElevationSource(Context context) {
        if (openElevationSource == null) {
            openElevationSource = new OpenElevationProvider(context);
            //  max 20 requests / 5 sec quota
            openElevationSource.setDownloadPolicy(new DownloadPolicy(5000L, 20.0));
        }
        return openElevationSource;
    }

    /**
     * Combines the cached, offline and Open-Elevation sources.
     */
    public static CombinedElevationSource getCombinedSource(Context context) {
        if (combinedSource == null) {
            // analytics is created before any source so createCachedSource can register it as the
            // tile status listener.
            analytics = new ElevationAnalytics(context);
            combinedSource = new CombinedElevationSource();
            combinedSource.addSource(getCachedSource(context));
            combinedSource.addSource(getOfflineSource(context));
            combinedSource.addSource(getOpenElevationSource(context));
            combinedSource.setAnalytics(analytics);
        }
        return combinedSource;
    }

    /**
     * Forces the next lookup of each existing wrapper to query its source; wrappers not yet
     * created are skipped.
     */
    public static void clearSources() {
        if (cachedSource != null) cachedSource.requestRefresh();
        if (offlineSource != null) offlineSource.requestRefresh();
    }

    public static void setCacheEnabled(boolean val) {
        if (cachedExaSource != null) cachedExaSource.setUpdateCounters(val);
    }

    /**
     * The value is recorded as the reading in both wrappers, so their returned elevations shift by
     * how it changes.
     */
    public static void updateSources(double delta, boolean isTimeChange) {
        if (cachedSource != null) cachedSource.recordReading(delta, isTimeChange);
        if (offlineSource != null) offlineSource.recordReading(delta, isTimeChange);
    }


    /**
     * key made of the first 5 digits of the current time in milliseconds
     */
    private static class TimestampKeyProvider implements KeyProvider {
        /**
         * For a 13-digit millisecond count, the first five digits change every 100000000 ms, the
         * same period CacheAgeValidator uses.
         */
        @Override
        public byte[] generateKey() {
            String s = System.currentTimeMillis() + "";
            return s.substring(0, 5).getBytes();
        }
    }


    /**
     * accepts only identities whose timestamp lies in the current period of 100000000 ms
     */
    private static class CacheAgeValidator implements IdentityValidator {
        @Override
        public boolean isValid(ExaIdentity identity) {
            if (identity instanceof SignedExaIdentity) {
                long timestamp = ((SignedExaIdentity) identity).getTimestamp();
                // Rounds down to the start of its 100000000 ms period: 1234567890 becomes
                // 1200000000. If now is 1250000000, (now − start)/1e8 is 0, so the identity is
                // valid; from 1300000000 on it is 1 and invalid. Non-signed identities are always
                // rejected.
                timestamp = timestamp / 100000000L;
                timestamp = timestamp * 100000000L;
                return (System.currentTimeMillis() - timestamp) / 100000000L <= 0;
            }
            return false;
        }
    }
}
