/*
 * Answers elevation queries from HGT tiles kept in the app's private exaapicache directory and
 * tracks each tile in a SQLite table holding request counts, download counts and a status.
 * getElevation maps a coordinate to a tile id and records the request through readStatus. When the
 * status is AVAILABLE it reads the file. Otherwise it loads the row, asks the DownloadPolicy
 * whether to fetch, and starts a TileDownloadTask whose callback writes the new status back.
 * Status changes are written by setStatus, which also stamps statusChangeDate and notifies the
 * optional TileStatusListener; the policy receives this source as its writer and uses the same
 * method.
 */
package com.dranotia.exalocation.datasource.sources.cached;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import app.identity.ExaIdentity;
import app.results.ElevationResult;
import hgt.HgtFileUtils;
import tilesource.BaseTileSource;

/**
 * Elevation source reading cached HGT tiles from local storage and
 * downloading missing tiles on demand.
 */
public class CachedTileSource extends BaseTileSource implements TileStatusWriter {


    /**
     * Format string with two %f placeholders, filled with latitude and then longitude in
     * requestDownload.
     */
    private final String urlTemplate;
    /**
     * When false, readStatus only reads: no row is created and lastRequestDate and requestCount
     * stay unchanged.
     */
    private boolean updateCounters = true;
    private final Context context;
    /**
     * Null disables downloads, because getElevation checks it before consulting the policy.
     */
    private DownloadPolicy downloadPolicy;
    /**
     * Passed with every download request; if it is null, openConnection throws, the download ends
     * as a failed result and the tile goes back to TO_DOWNLOAD.
     */
    private ExaIdentity identity;
    private final TileDatabaseHelper databaseHelper;
    private TileStatusListener statusListener;


    public CachedTileSource(Context context, String apiUri) {
        // Turns the API name into a script name, so "api_srtm" becomes "api_tile_srtm.php"; a name
        // without "api_" only gets ".php" appended.
        apiUri = apiUri.replace("api_", "api_tile_").concat(".php");
        // The base comes from the exalocation.elevation.url system property or the built-in
        // default, and the script name api_tile.php is then swapped for the derived one, giving
        // base + "api_tile_srtm.php?lat=%f&lon=%f" in the example above.
        this.urlTemplate = (System.getProperty("exalocation.elevation.url", "https://elevation.example/tile/") + "api_tile.php?lat=%f&lon=%f").replace("api_tile.php", apiUri);
        this.databaseHelper = TileDatabaseHelper.getInstance(context);
        this.context = context;
        // Stays in place until setDownloadPolicy replaces it.
        this.downloadPolicy = new DefaultDownloadPolicy();
    }

    /**
     * Returns the stored status, or NOT_AVAILABLE when the tile has no row, and records the
     * request as a side effect. Synchronized so the read and the following insert or update run as
     * one step per source instance; it opens the writable database because of those writes.
     */
    private synchronized TileStatus readStatus(String tileId) {
        TileStatus status = TileStatus.NOT_AVAILABLE;
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(TileRequest.SELECT_REQUEST_SQL, new String[]{tileId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(TileDatabaseHelper.TILE_STATUS_COLUMN);
            status = TileStatus.fromValue(cursor.getInt(columnIndex));
            if (this.updateCounters) {
                // For an existing row, stamps lastRequestDate and adds one to requestCount, the
                // count DefaultDownloadPolicy compares with its limit of 100.
                db.execSQL(TileRequest.UPDATE_REQUEST_SQL, new Object[]{System.currentTimeMillis(), tileId});
            }
        } else if (this.updateCounters) {
            long now = System.currentTimeMillis();
            // On the first request all three dates start at now and the table defaults fill the
            // counters and status; OR IGNORE makes the insert a no-op when another caller added
            // the row first, instead of failing on the primary key.
            db.execSQL(TileRequest.INSERT_IGNORE_SQL, new Object[]{tileId, now, now, now});
        }

        if (cursor != null) {
            cursor.close();
        }

        return status;
    }

    /**
     * Starts a background download only when the device reports a connection and fewer than four
     * rows are counted as DOWNLOADING.
     */
    private void requestDownload(final String tileId, double lat, double lng) {
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        // Passing the current time matches every row that entered DOWNLOADING before this moment,
        // so tiles stuck in DOWNLOADING keep counting toward the limit of four until the policy
        // resets them.
        Cursor cursor = db.rawQuery(TileRequest.SELECT_STALE_SQL, new String[]{System.currentTimeMillis() + ""});
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        if (this.isNetworkAvailable() && count < 4) {
            AsyncTask downloader = new TileDownloadTask(new TileDownloadTask.DownloadCallback() {
                @Override
                public void onDownloadFinished(TileDownloadTask.DownloadResult result) {
                    TileStatus newStatus;
                    if (result.code == 0) {
                        newStatus = TileStatus.AVAILABLE;
                    } else {
                        newStatus = TileStatus.TO_DOWNLOAD;
                    }

                    CachedTileSource.this.setStatus(tileId, newStatus);
                    CachedTileSource.this.databaseHelper.getWritableDatabase().execSQL("UPDATE TileRequests SET downloadCount = downloadCount + 1 WHERE tileId = ?;", new String[]{tileId});
                }
            });
            // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so 47.5
            // and 8.25 become lat=47.500000&lon=8.250000.
            String url = String.format(Locale.US, urlTemplate, lat, lng);
            // Setting DOWNLOADING before the task runs makes DefaultDownloadPolicy decline further
            // downloads of this tile until the callback changes the status or an hour passes.
            this.setStatus(tileId, TileStatus.DOWNLOADING);
            downloader.execute(new TileDownloadTask.DownloadRequest[]{new TileDownloadTask.DownloadRequest(tileId, url, context, getIdentity())});
        }
    }

    /**
     * Reads from the same exaapicache directory that TileDownloadTask writes to, and turns the
     * reader's sentinel values into error results: 21 for a missing file and 22 for a parse error.
     */
    private ElevationResult readElevation(double lat, double lng) {
        ElevationResult result = null;
        String fileName = HgtFileUtils.getFileName(lat, lng);
        File dir = this.context.getDir("exaapicache", 0);
        File hgtFile = new File(dir, fileName);
        double elev = HgtFileUtils.readElevation(hgtFile, lat, lng);
        // the HGT reader reports errors through sentinel elevation values
        if (elev == -9990.0) {
            result = new ElevationResult(21, "No such file");
        } else if (elev == -9999.0) {
            result = new ElevationResult(22, "Parse Error");
        } else {
            result = new ElevationResult(elev, lat, lng);
        }

        return result;
    }

    /**
     * Copies the full row into an immutable TileRequest, or returns null when the tile has no row.
     */
    private TileRequest loadRequest(String tileId) {
        TileRequest request = null;
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM TileRequests WHERE tileId = ?;", new String[]{tileId});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String id = cursor.getString(cursor.getColumnIndex(TileDatabaseHelper.TILE_ID_COLUMN));
            long firstRequestDate = cursor.getLong(cursor.getColumnIndex(TileDatabaseHelper.FIRST_REQUEST_DATE_COLUMN));
            long lastRequestDate = cursor.getLong(cursor.getColumnIndex(TileDatabaseHelper.LAST_REQUEST_DATE_COLUMN));
            long statusChangeDate = cursor.getLong(cursor.getColumnIndex(TileDatabaseHelper.STATUS_CHANGE_DATE_COLUMN));
            int requestCount = cursor.getInt(cursor.getColumnIndex(TileDatabaseHelper.REQUEST_COUNT_COLUMN));
            int downloadCount = cursor.getInt(cursor.getColumnIndex(TileDatabaseHelper.DOWNLOAD_COUNT_COLUMN));
            TileStatus status = TileStatus.fromValue(cursor.getInt(cursor.getColumnIndex(TileDatabaseHelper.TILE_STATUS_COLUMN)));
            request = new TileRequest(id, firstRequestDate, lastRequestDate, statusChangeDate, requestCount, downloadCount, status);
        }
        cursor.close();
        return request;
    }

    private void notifyStatusListener(String tileId, TileStatus newStatus) {
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(tileId, newStatus);
        }
    }

    @Override
    public boolean isAvailable() {
        // Always reports true; missing tiles surface as error results from getElevation instead.
        return true;
    }

    @Override
    public void setStatus(String tileId, TileStatus newStatus) {
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        db.execSQL(TileRequest.UPDATE_STATUS_SQL, new Object[]{newStatus.getValue(), System.currentTimeMillis(), tileId});
        notifyStatusListener(tileId, newStatus);
    }

    @Override
    public ElevationResult getElevation(double lat, double lng) {
        String fileName = HgtFileUtils.getFileName(lat, lng);
        // The tile id is the HGT file name without its extension; TileDownloadTask appends .hgt to
        // it again when it saves the file.
        fileName = fileName.replace(".hgt", "");

        String tileId = fileName;
        TileStatus status = this.readStatus(tileId);
        if (status == TileStatus.AVAILABLE) {
            ElevationResult result = readElevation(lat, lng);
            // tile file is missing, schedule it for download again
            if(result.getErrorCode() == 21) {
                setStatus(tileId, TileStatus.TO_DOWNLOAD);
            }
            return result;
        } else {
            // Reached for every status other than AVAILABLE. The row exists here unless
            // updateCounters is false and the tile was never requested; in that case nothing is
            // downloaded.
            TileRequest request = this.loadRequest(tileId);
            if (request != null && this.downloadPolicy != null && this.downloadPolicy.shouldDownload(request, this)) {
                this.requestDownload(tileId, lat, lng);
            }
            // Returned even when a download was just started, so callers get code 20 until a later
            // call finds the tile AVAILABLE.
            return new ElevationResult(20, "Tile not available");
        }
    }

    @Override
    public String getName() {
        return "CACHED_EXA_API";
    }

    protected ExaIdentity getIdentity() {
        return identity;
    }

    /**
     * True only for an active, connected network; a null context, a missing service or any
     * exception gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (this.context != null) {

            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        isAvailable = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return isAvailable;
    }

    public void setUpdateCounters(boolean value) {
        this.updateCounters = value;
    }

    public void setDownloadPolicy(DownloadPolicy downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    public void setIdentity(ExaIdentity identity) {
        this.identity = identity;
    }

    public void setStatusListener(TileStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * One helper is shared by all CachedTileSource instances and keeps the context from the first
     * getInstance call; the synchronized getInstance keeps two threads from creating two helpers.
     */
    private static class TileDatabaseHelper extends SQLiteOpenHelper {
        public static final String TILE_ID_COLUMN = "tileId";
        public static final String FIRST_REQUEST_DATE_COLUMN = "firstRequestDate";
        public static final String LAST_REQUEST_DATE_COLUMN = "lastRequestDate";
        public static final String STATUS_CHANGE_DATE_COLUMN = "statusChangeDate";
        public static final String REQUEST_COUNT_COLUMN = "requestCount";
        public static final String DOWNLOAD_COUNT_COLUMN = "downloadCount";
        public static final String TILE_STATUS_COLUMN = "tileStatus";
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "exaapi.db";
        private static TileDatabaseHelper instance;

        private TileDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public static synchronized CachedTileSource.TileDatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new CachedTileSource.TileDatabaseHelper(context);
            }

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per tile id; the column defaults give a new row requestCount 1,
            // downloadCount 0 and tileStatus 0.
            db.execSQL("CREATE TABLE TileRequests (tileId TEXT PRIMARY KEY NOT NULL,firstRequestDate INTEGER,lastRequestDate INTEGER,statusChangeDate INTEGER,requestCount INTEGER DEFAULT 1, downloadCount INTEGER DEFAULT 0, tileStatus INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
