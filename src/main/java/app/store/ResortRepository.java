/*
 * Read-only access to a bundled resort database, shared through one process-wide instance. On the
 * first query, openDatabase copies the resorts.db asset into the app's database directory when the
 * file is missing or the version recorded in shared preferences differs from the expected one,
 * then opens it read-only and keeps the handle. The public queries check isDatabaseAvailable
 * first, so that without the asset they return empty lists or null without touching the file.
 * readResort turns rows into Resort objects, decoding the polygon blob and, when the country is
 * blank, borrowing the country of the nearest resort close by.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resort.model.Resort;

public class ResortRepository {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ResortRepository instance;
    private final Context appContext;
    /**
     * Opened lazily and reused while open; guarded by synchronized(this) in openDatabase.
     */
    private SQLiteDatabase database;
    /**
     * Cached result of the asset probe; null until first checked.
     */
    private Boolean resortsAvailable;

    public static class CountryEntry {
        public final String iso;
        public final String name;
        public final int resortsTotal;
        public final byte[] flagPng;
        public CountryEntry(String iso, String name, int resortsTotal, byte[] flagPng) {
            this.iso = iso;
            this.name = name;
            this.resortsTotal = resortsTotal;
            this.flagPng = flagPng;
        }
    }

    private ResortRepository(Context context) {
        // Keeping the application context instead of the caller's avoids holding a short-lived
        // context such as an activity.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized ResortRepository getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null)
            instance = new ResortRepository(context);
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        synchronized (this) {
            // A closed handle is reopened rather than returned.
            if (database != null && database.isOpen())
                return database;
            SharedPreferences prefs = appContext.getSharedPreferences("myskilife_resort_db", 0);
            File dbFile = appContext.getDatabasePath("myskilife_resorts.db");
            int expectedVersion = 5;
            // Copy the bundled asset when missing or when the stored version differs
            boolean needCopy = !dbFile.exists() || prefs.getInt("resorts_db_version", -1) != expectedVersion;
            if (needCopy) {
                copyDatabase(dbFile);
                // copyDatabase deletes the file on an IOException, so the version is recorded only
                // when a copy left a file behind, and a failed copy is retried on the next open.
                if (dbFile.exists())
                    prefs.edit().putInt("resorts_db_version", expectedVersion).apply();
            }
            // Flag 1 is SQLiteDatabase.OPEN_READONLY, so every query here only reads.
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 1);
            return database;
        }
    }

    public boolean isDatabaseAvailable() {
        // The asset is probed once by opening and closing it, and the answer is cached for the
        // instance's life.
        if (resortsAvailable == null) {
            try {
                appContext.getAssets().open("resorts.db").close();
                resortsAvailable = Boolean.TRUE;
            } catch (IOException e) {
                resortsAvailable = Boolean.FALSE;
            }
        }
        return resortsAvailable;
    }

    private void copyDatabase(File outFile) {
        try {
            // Creates the database directory if needed, because FileOutputStream does not create
            // parent directories.
            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            InputStream in = appContext.getAssets().open("resorts.db");
            FileOutputStream out = new FileOutputStream(outFile);
            // Streams in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            while (true) {
                int read = in.read(buffer);
                if (read == -1)
                    break;
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removing a partial file keeps openDatabase from recording the version for it, so the
            // copy is tried again.
            outFile.delete();
        }
    }

    public List getResortsInBounds(double minLat, double maxLat, double minLon, double maxLon) {
        if (!isDatabaseAvailable())
            return Collections.emptyList();
        ArrayList resorts = new ArrayList();
        SQLiteDatabase db = openDatabase();
        // Overlap test on bounding boxes: a resort matches when its box intersects the requested
        // box, not only when it lies inside it. Example: a query for lat 45..46 matches a resort
        // spanning 45.8..46.3.
        String query = "SELECT id, name, country_iso, min_lat, max_lat, min_lon, max_lon, polygon FROM Resorts WHERE max_lat >= ? AND min_lat <= ? AND max_lon >= ? AND min_lon <= ?";
        // Order must match the placeholders: minLat is compared with max_lat, maxLat with min_lat,
        // and likewise for longitude.
        String[] params = {
            String.valueOf(minLat),
            String.valueOf(maxLat),
            String.valueOf(minLon),
            String.valueOf(maxLon)
        };
        Cursor cursor = db.rawQuery(query, params);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Thumbnails are skipped because this query selects only eight columns, so index 8
                // must not be read.
                resorts.add(readResort(cursor, false));
            }
            cursor.close();
        }
        return resorts;
    }

    public Resort getResort(long resortId) {
        if (!isDatabaseAvailable())
            return null;
        SQLiteDatabase db = openDatabase();
        // Selects thumbnail as the ninth column so that readResort can read index 8.
        String query = "SELECT id, name, country_iso, min_lat, max_lat, min_lon, max_lon, polygon, thumbnail FROM Resorts WHERE id = ?";
        String[] params = { String.valueOf(resortId) };
        Cursor cursor = db.rawQuery(query, params);
        Resort resort = null;
        if (cursor != null) {
            // Only the first row is used; an unknown id gives null.
            if (cursor.moveToFirst())
                resort = readResort(cursor, true);
            cursor.close();
        }
        return resort;
    }

    private Resort readResort(Cursor cursor, boolean includeThumbnail) {
        // Reads by position, so every SELECT feeding this method must keep this column order.
        long id = cursor.getLong(0);
        String name = cursor.getString(1);
        String countryIso = cursor.getString(2);
        double minLat = cursor.getDouble(3);
        double maxLat = cursor.getDouble(4);
        double minLon = cursor.getDouble(5);
        double maxLon = cursor.getDouble(6);
        byte[] polygon = cursor.getBlob(7);
        // includeThumbnail is tested before isNull, so index 8 is never touched for the bounds
        // query; a NULL thumbnail becomes null.
        byte[] thumbnail = includeThumbnail && !cursor.isNull(8) ? cursor.getBlob(8) : null;
        // A blank country falls back to the box centre. Example: lat 45..47 and lon 6..8 give
        // centre 46, 7; the lookup may still return null.
        if (countryIso == null || countryIso.isEmpty())
            countryIso = findCountryIso((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0);
        return new Resort(id, name, countryIso, minLat, maxLat, minLon, maxLon, parseShape(polygon), thumbnail);
    }

    // Blob of little-endian float pairs, one point per 8 bytes
    private List parseShape(byte[] blob) {
        // A null blob gives an empty list; otherwise point[0] holds the first float of each pair
        // and point[1] the second.
        List shape = new ArrayList();
        if (blob == null)
            return shape;
        ByteBuffer buf = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN);
        // A tail shorter than 8 bytes is ignored; a 20-byte blob gives two points and drops 4
        // bytes.
        while (buf.remaining() >= 8) {
            float y = buf.getFloat();
            float x = buf.getFloat();
            double[] point = new double[2];
            point[0] = y;
            point[1] = x;
            shape.add(point);
        }
        return shape;
    }

    // Nearest resort with a country within one degree; longitude distance is scaled by cos²(lat)
    private String findCountryIso(double lat, double lon) {
        // Example: at lat 60 cos is 0.5 and the weight 0.25, so a one-degree longitude gap counts
        // like half a degree of latitude in the squared distance.
        double latRad = Math.toRadians(lat);
        double cosLat = Math.cos(latRad);
        double distanceWeight = cosLat * cosLat;
        SQLiteDatabase db = openDatabase();
        // Uses the point columns lat and lon, not the box bounds, within ±1 degree; when no row
        // qualifies, null is returned.
        String query = "SELECT country_iso FROM Resorts WHERE country_iso IS NOT NULL AND country_iso <> '' AND lat BETWEEN ? AND ? AND lon BETWEEN ? AND ? ORDER BY (lat - ?) * (lat - ?) + (lon - ?) * (lon - ?) * ? LIMIT 1";
        // The nine values fill the placeholders in order: four box bounds, then lat twice, lon
        // twice and the weight for the ORDER BY.
        String[] params = {
            String.valueOf(lat - 1.0),
            String.valueOf(lat + 1.0),
            String.valueOf(lon - 1.0),
            String.valueOf(lon + 1.0),
            String.valueOf(lat),
            String.valueOf(lat),
            String.valueOf(lon),
            String.valueOf(lon),
            String.valueOf(distanceWeight)
        };
        Cursor cursor = db.rawQuery(query, params);
        String countryIso = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                countryIso = cursor.getString(0);
            cursor.close();
        }
        return countryIso;
    }

    public List getCountries() {
        if (!isDatabaseAvailable())
            return Collections.emptyList();
        SQLiteDatabase db = openDatabase();
        // Rows come sorted by name; with no asset the method has already returned an empty list.
        String query = "SELECT iso, name, resorts_total, flag_png FROM Countries ORDER BY name";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList countries = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                countries.add(new CountryEntry(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getBlob(3)
                ));
            }
            cursor.close();
        }
        return countries;
    }

    public CountryEntry getCountry(String countryIso) {
        // A null iso returns null without running a query.
        if (!isDatabaseAvailable() || countryIso == null)
            return null;
        SQLiteDatabase db = openDatabase();
        String query = "SELECT iso, name, resorts_total, flag_png FROM Countries WHERE iso = ?";
        String[] params = { countryIso };
        Cursor cursor = db.rawQuery(query, params);
        CountryEntry entry = null;
        if (cursor != null) {
            // Only the first matching row is used; an unknown code gives null.
            if (cursor.moveToFirst()) {
                entry = new CountryEntry(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getBlob(3)
                );
            }
            cursor.close();
        }
        return entry;
    }
}
