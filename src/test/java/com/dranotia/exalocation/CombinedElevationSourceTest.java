package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.elevation.ThrottledElevationSource;
import app.results.ElevationResult;
import app.signing.SignedExaIdentity;
import app.sources.CombinedElevationSource;
import app.sources.ElevationListener;
import app.weather.OpenElevationProvider;
import com.dranotia.exalocation.datasource.sources.cached.CachedTileSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import webstubs.ElevationStub;
import webstubs.OpenElevationStub;

@RunWith(RobolectricTestRunner.class)
public class CombinedElevationSourceTest {

    @Test
    public void tileCacheFirstThenTheWebServiceAndOfflineOnlyTheCache() {
        System.setProperty("exalocation.elevation.url", ElevationStub.start() + "/tile/");
        System.setProperty("exalocation.openelevation.url", OpenElevationStub.start() + "/api/v1/lookup");
        CachedTileSource tiles = new CachedTileSource(RuntimeEnvironment.getApplication(), "api_exa");
        tiles.setIdentity(new SignedExaIdentity.Builder().setKey("x1".getBytes()).setKeyProvider(() -> "17654".getBytes()).build());
        CombinedElevationSource combined = new CombinedElevationSource();
        combined.addSource(new ThrottledElevationSource(tiles, "CACHED_EXA_API", false));
        combined.addSource(new OpenElevationProvider(RuntimeEnvironment.getApplication()));
        List<String> log = new ArrayList<>();
        combined.setAnalytics(new ElevationListener() {
            @Override public void onLoaded(String source, double elevation) { log.add("loaded " + source); }
            @Override public void onLoadFailed(String source, long code, String message) { log.add("failed " + source + " " + code); }
        });

        // Matterhorn: the tile is not cached yet
        assertNull(combined.findElevation(45.9766, 7.6585, true));
        ElevationResult online = combined.findElevation(45.9766, 7.6585, false);

        assertEquals(4480, online.getElevation(), 2);
        assertEquals(List.of("failed CACHED_EXA_API 20", "failed CACHED_EXA_API 20", "loaded OPEN_ELEVATION"), log);
    }

    @Test
    public void throttledSourceShiftsItsLastValueByTheGpsChange() {
        List<Integer> lookups = new ArrayList<>();
        ThrottledElevationSource throttled = new ThrottledElevationSource(new app.sources.ElevationSource() {
            @Override public ElevationResult lookupElevation(double lat, double lon) { lookups.add(1); return new ElevationResult(1500, lat, lon); }
            @Override public String getName() { return "FIXED"; }
            @Override public boolean allowsAnonymous() { return true; }
        }, "FIXED", true);

        throttled.recordReading(1490, false);
        assertEquals(1500, throttled.lookupElevation(47, 11).getElevation(), 1e-9);
        throttled.recordReading(1530, false);
        assertEquals(1540, throttled.lookupElevation(47, 11).getElevation(), 1e-9);
        assertEquals(1, lookups.size());

        throttled.requestRefresh();
        assertEquals(1500, throttled.lookupElevation(47, 11).getElevation(), 1e-9);
        assertEquals(2, lookups.size());
    }
}
