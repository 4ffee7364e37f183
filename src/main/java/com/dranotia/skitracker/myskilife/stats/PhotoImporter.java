/*
 * Finds image files under the app's external pictures directory and stores each one that
 * SkiDatabase does not yet hold as a Photo row with a capture time and, when present, GPS
 * coordinates. importPhotos walks the whole tree through collectPhotos and stores rows with no
 * session or resort, while importPhoto handles one file and attaches the given ids. Both skip
 * paths already in the database and read the time from EXIF, falling back to the file's
 * modification time.
 */
package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;

import app.store.Photo;
import storage.SkiDatabase;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class PhotoImporter {

    /**
     * SimpleDateFormat is not thread-safe, so each parse locks on this shared instance; it parses
     * in the device's default time zone because the EXIF DateTime tag holds no zone.
     */
    private static final SimpleDateFormat EXIF_DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", //$NON-NLS-1$
            Locale.US);

    /**
     * Depth-first. A null or missing root adds nothing, and a null listFiles result (unreadable or
     * not a directory) ends that branch quietly.
     */
    private static void collectPhotos(File root, List<File> out) {

        if (root != null && root.exists()) {
            File[] children = root.listFiles();
            if (children == null) {
                return;
            }
            for (File f : children) {
                if (f.isDirectory()) {
                    collectPhotos(f, out);
                } else if (isImageFile(f)) {
                    out.add(f);

                }
            }
        }
    }

    /**
     * Returns {latitude, longitude}, or null when the tags are absent or the file cannot be read.
     */
    private static double[] readGpsLocation(File file) {

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            float[] latLng = new float[2];
            if (exif.getLatLong(latLng)) {
                return new double[] {latLng[0], latLng[1]};
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }

    /**
     * Returns epoch milliseconds. When EXIF gives no date, lastModified is used, which is 0 for a
     * file that no longer exists.
     */
    private static long readCaptureTime(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            String dateTimeExif = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTimeExif != null) {
                synchronized (EXIF_DATE_FORMAT) {
                    Date parsed = EXIF_DATE_FORMAT.parse(dateTimeExif);
                    if (parsed != null) {
                        return parsed.getTime();
                    }
                }
            }
        } catch (IOException | ParseException | RuntimeException ignored) {

        }
        return file.lastModified();
    }

    public static void importPhotos(Context context) {

        SkiDatabase db = SkiDatabase.getInstance(context);

        // This can be null when external storage is unavailable; collectPhotos then finds nothing.
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        List<File> files = new ArrayList<>();
        collectPhotos(picturesDir, files);

        for (File f : files) {
            String path = f.getAbsolutePath();
            // Deduplicates by absolute path, so importing again does not add duplicate rows.
            if (db.hasPhotoPath(path)) {
                continue;
            }

            long takenAt = readCaptureTime(f);
            double[] loc = readGpsLocation(f);

            Photo entity = new Photo(
                    -1L,
                    path,
                    takenAt,
                    null,
                    null,
                    loc != null ? Double.valueOf(loc[0]) : null,
                    loc != null ? Double.valueOf(loc[1]) : null,
                    null
            );
            db.insertPhoto(entity);
        }
    }

    /**
     * The caller passes sessionId and resortId, which are stored as given, nulls included.
     */
    public static void importPhoto(Context context, File file, Long sessionId, Long resortId) {

        SkiDatabase db = SkiDatabase.getInstance(context);


        String path = file.getAbsolutePath();
        if (db.hasPhotoPath(path)) {
            return;
        }

        long takenAt = readCaptureTime(file);
        double[] loc = readGpsLocation(file);

        Photo entity = new Photo(
                -1L,
                path,
                takenAt,
                sessionId,
                resortId,
                loc != null ? Double.valueOf(loc[0]) : null,
                loc != null ? Double.valueOf(loc[1]) : null,
                null
        );
        db.insertPhoto(entity);
    }

    /**
     * Lowercases with Locale.US so that names like "IMG.JPG" match under any device locale.
     */
    private static boolean isImageFile(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg")
                || name.endsWith(".jpeg")
                || name.endsWith(".png")
                || name.endsWith(".bmp");
    }
}
