package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.results.ElevationResult;
import app.signing.SignedExaIdentity;
import com.dranotia.exalocation.datasource.sources.cached.CachedTileSource;
import com.dranotia.exalocation.datasource.sources.cached.TileStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import webstubs.ElevationStub;

@RunWith(RobolectricTestRunner.class)
public class CachedTileSourceTest {

    @Test
    public void elevationFromADownloadedTile() throws Exception {
        System.setProperty("exalocation.elevation.url", ElevationStub.start() + "/tile/");
        CachedTileSource source = new CachedTileSource(RuntimeEnvironment.getApplication(), "api_exa");
        source.setIdentity(new SignedExaIdentity.Builder().setKey("x123".getBytes())
                .setKeyProvider(() -> "17654".getBytes()).build());
        List<TileStatus> statuses = new ArrayList<>();
        source.setStatusListener((tile, status) -> statuses.add(status));

        // Patscherkofel summit: not cached yet, so the tile is fetched
        ElevationResult first = source.getElevation(47.2089, 11.4606);
        assertEquals(20, first.getErrorCode());
        ReverseGeocoderTest.waitFor(() -> statuses.contains(TileStatus.AVAILABLE));
        assertTrue(new File(RuntimeEnvironment.getApplication().getDir("exaapicache", 0), "N47E011.hgt").exists());

        ElevationResult second = source.getElevation(47.2089, 11.4606);
        assertEquals(0, second.getErrorCode());
        assertEquals(2000, second.getElevation(), 3);
        // the valley floor further from the hills
        assertEquals(600, source.getElevation(47.9, 11.05).getElevation(), 3);

        // a damaged tile is a parse error; a lost one is fetched again
        File tile = new File(RuntimeEnvironment.getApplication().getDir("exaapicache", 0), "N47E011.hgt");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(tile)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(22, source.getElevation(47.2089, 11.4606).getErrorCode());
        assertTrue(tile.delete());
        statuses.clear();
        assertEquals(21, source.getElevation(47.2089, 11.4606).getErrorCode());
        assertEquals(List.of(TileStatus.TO_DOWNLOAD), statuses);
    }
}
