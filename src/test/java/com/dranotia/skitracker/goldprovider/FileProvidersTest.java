package com.dranotia.skitracker.goldprovider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {

    private String serve(String authority, File dir, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<gpx>" + name + "</gpx>").getBytes("UTF-8"));
        }
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        assertEquals(authority, uri.getAuthority());
        // what a receiving app reads through the granted uri: the file's name and size
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    @Test
    public void skiProviderServesSharedCacheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("SkiTracker-export.gpx",
                serve("com.dranotia.skitracker.skiprovider", new File(context.getCacheDir(), "images"), "SkiTracker-export.gpx"));
        // where LocationExporter writes a session's GPX for sharing
        assertEquals("SkiTracker_1.gpx",
                serve("com.dranotia.skitracker.skiprovider", new File(Environment.getExternalStorageDirectory(), "SkiTracker"), "SkiTracker_1.gpx"));
    }

    @Test
    public void imageProviderServesCameraPhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Ski Tracker");
        assertEquals("photo.jpg", serve("com.dranotia.skitracker.imageprovider", storageDir, "photo.jpg"));
    }
}
