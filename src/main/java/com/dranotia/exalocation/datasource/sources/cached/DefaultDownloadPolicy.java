/*
 * Decides, from a TileRequest snapshot and the current time, whether getElevation should start a
 * download, and moves tiles between retry states along the way. Status changes go through the
 * TileStatusWriter, but the return value is judged from the unchanged snapshot. So a tile switched
 * to MANY_REQUESTS in this call is not downloaded, and it only returns to TO_DOWNLOAD once twelve
 * hours have passed since its first request.
 */
package com.dranotia.exalocation.datasource.sources.cached;

public class DefaultDownloadPolicy implements DownloadPolicy {
    private final int maxRequestCount = 100;
    /**
     * 43200000 ms is twelve hours, counted from the first request rather than from the switch to
     * MANY_REQUESTS.
     */
    private final long retryIntervalMillis = 43200000L;

    public DefaultDownloadPolicy() {
    }

    @Override
    public boolean shouldDownload(TileRequest tileRequest, TileStatusWriter tileStatusWriter) {
        // a download stuck for more than an hour is retried
        if (tileRequest.getStatus() == TileStatus.DOWNLOADING && Math.abs(System.currentTimeMillis() - tileRequest.getStatusChangeDate()) > 3600000L) {
            tileStatusWriter.setStatus(tileRequest.getTileId(), TileStatus.TO_DOWNLOAD);
            return true;
        } else if (tileRequest.getStatus() == TileStatus.MANY_REQUESTS && System.currentTimeMillis() - tileRequest.getFirstRequestDate() >= retryIntervalMillis) {
            tileStatusWriter.setStatus(tileRequest.getTileId(), TileStatus.TO_DOWNLOAD);
            return true;
        } else {
            if (tileRequest.getStatus() == TileStatus.NOT_AVAILABLE && tileRequest.getRequestCount() >= maxRequestCount) {
                tileStatusWriter.setStatus(tileRequest.getTileId(), TileStatus.MANY_REQUESTS);
            } else if (tileRequest.getStatus() == TileStatus.TO_DOWNLOAD && tileRequest.getDownloadCount() > 5) {
                tileStatusWriter.setStatus(tileRequest.getTileId(), TileStatus.TOO_MANY_DOWNLOADS);
                return false;
            }

            return tileRequest.getStatus() == TileStatus.TO_DOWNLOAD;
        }
    }
}
