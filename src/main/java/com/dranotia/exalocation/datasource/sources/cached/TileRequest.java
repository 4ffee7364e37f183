/*
 * Holds the SQL used on the TileRequests table and an immutable snapshot of one row, which
 * CachedTileSource.loadRequest builds and DownloadPolicy reads. The snapshot is not refreshed when
 * setStatus later changes the row.
 */
package com.dranotia.exalocation.datasource.sources.cached;

public class TileRequest {

    /**
     * Used by readStatus, with the tile id as the only parameter.
     */
    public static String SELECT_REQUEST_SQL = "SELECT requestCount, tileStatus, statusChangeDate FROM TileRequests WHERE tileId = ?;";
    /**
     * Supplies only the three dates; requestCount, downloadCount and tileStatus take the table
     * defaults.
     */
    public static final String INSERT_IGNORE_SQL = "INSERT OR IGNORE INTO TileRequests (tileId, firstRequestDate, lastRequestDate, statusChangeDate) VALUES (?, ?, ?, ?);";
    /**
     * The first parameter is the request time in milliseconds, the second the tile id.
     */
    static final String UPDATE_REQUEST_SQL = "UPDATE TileRequests SET lastRequestDate = ?, requestCount = requestCount + 1 WHERE tileId = ?;";
    public static final String UPDATE_STATUS_SQL;
    public static final String SELECT_STALE_SQL;
    private final String tileId;
    private final long firstRequestDate;
    private final long lastRequestDate;
    private final long statusChangeDate;
    private final int requestCount;
    private final int downloadCount;
    private final TileStatus status;

    static {
        UPDATE_STATUS_SQL = "UPDATE TileRequests SET tileStatus = ?, statusChangeDate = ? WHERE tileId = ?;";
        SELECT_STALE_SQL = "SELECT tileId FROM TileRequests WHERE tileStatus = " + TileStatus.DOWNLOADING.getValue() + " AND statusChangeDate < ?;";
    }

    public TileRequest(String tileId, long firstRequestDate, long lastRequestDate, long statusChangeDate, int requestCount, int downloadCount, TileStatus status) {
        this.tileId = tileId;
        this.firstRequestDate = firstRequestDate;
        this.lastRequestDate = lastRequestDate;
        this.statusChangeDate = statusChangeDate;
        this.requestCount = requestCount;
        this.downloadCount = downloadCount;
        this.status = status;
    }

    public int getDownloadCount() {
        return this.downloadCount;
    }

    public long getFirstRequestDate() {
        return this.firstRequestDate;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public TileStatus getStatus() {
        return this.status;
    }

    public long getStatusChangeDate() {
        return this.statusChangeDate;
    }

    public String getTileId() {
        return this.tileId;
    }
}
