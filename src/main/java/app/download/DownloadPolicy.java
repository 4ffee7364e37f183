package app.download;

import com.dranotia.exalocation.datasource.sources.cached.DefaultDownloadPolicy;
import com.dranotia.exalocation.datasource.sources.cached.TileRequest;
import com.dranotia.exalocation.datasource.sources.cached.TileStatusWriter;

import java.util.ArrayDeque;

/** At most maxRequests requests in any window of windowMs; for tiles, on top of the default download rules. */
public class DownloadPolicy extends DefaultDownloadPolicy {

    private final long windowMs;
    private final double maxRequests;
    private final ArrayDeque<Long> times = new ArrayDeque<>();

    public DownloadPolicy(long windowMs, double maxRequests) {
        this.windowMs = windowMs;
        this.maxRequests = maxRequests;
    }

    /** Counts a request if the quota allows it. */
    public synchronized boolean tryAcquire() {
        long now = System.currentTimeMillis();
        while (!times.isEmpty() && now - times.peekFirst() >= windowMs) times.removeFirst();
        if (times.size() >= maxRequests) return false;
        times.addLast(now);
        return true;
    }

    @Override
    public boolean shouldDownload(TileRequest tileRequest, TileStatusWriter tileStatusWriter) {
        return super.shouldDownload(tileRequest, tileStatusWriter) && tryAcquire();
    }
}
