package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.exalocation.datasource.sources.cached.DefaultDownloadPolicy;
import com.dranotia.exalocation.datasource.sources.cached.TileRequest;
import com.dranotia.exalocation.datasource.sources.cached.TileStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadPolicyTest {

    private final Map<String, TileStatus> written = new HashMap<>();
    private final DefaultDownloadPolicy policy = new DefaultDownloadPolicy();

    private boolean decide(TileStatus status, long sinceChange, long sinceFirst, int requests, int downloads) {
        long now = System.currentTimeMillis();
        return policy.shouldDownload(new TileRequest("N47E011", now - sinceFirst, now, now - sinceChange, requests, downloads, status),
                written::put);
    }

    @Test
    public void tileDownloadRules() {
        assertTrue(decide(TileStatus.TO_DOWNLOAD, 0, 0, 1, 0));
        assertFalse(decide(TileStatus.DOWNLOADING, 60_000, 0, 1, 1));
        assertTrue(decide(TileStatus.DOWNLOADING, 3_700_000, 0, 1, 1));
        assertEquals(TileStatus.TO_DOWNLOAD, written.remove("N47E011"));

        assertFalse(decide(TileStatus.TO_DOWNLOAD, 0, 0, 1, 6));
        assertEquals(TileStatus.TOO_MANY_DOWNLOADS, written.remove("N47E011"));

        assertFalse(decide(TileStatus.NOT_AVAILABLE, 0, 0, 100, 0));
        assertEquals(TileStatus.MANY_REQUESTS, written.remove("N47E011"));
        assertFalse(decide(TileStatus.MANY_REQUESTS, 0, 3_600_000, 100, 0));
        assertTrue(decide(TileStatus.MANY_REQUESTS, 0, 43_200_000, 100, 0));
    }
}
