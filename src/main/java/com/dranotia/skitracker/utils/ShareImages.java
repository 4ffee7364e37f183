/*
 * Prepares image files for sharing on a background thread and hands their content URIs back on the
 * UI thread. shareFiles starts a thread that, when the watermark setting is on, first deletes
 * stale share copies, then draws a logo onto a downsampled copy of each image and saves it in the
 * cache images folder. When watermarking is off or fails for a file, that file's own FileProvider
 * URI is used instead. Files that yield no URI are left out, and the callback gets the list only
 * if the Activity is not finishing.
 */
package com.dranotia.skitracker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dranotia.skitracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ShareImages {

    public interface ShareCallback {
        void onFilesReady(List<Uri> uris);
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static void shareFiles(Activity activity, List<File> files, ShareCallback callback) {
        // Capture applicationContext before spawning the thread so we keep a
        // stable reference independent of the Activity lifecycle.
        Context appContext = activity.getApplicationContext();

        // The Activity itself is also passed into the thread, because the results are posted back
        // through its runOnUiThread.
        new Thread(() -> prepareAndDeliver(appContext, files, activity, callback)).start();
    }

    // ── Background preparation ────────────────────────────────────────────────

    private static void prepareAndDeliver(Context appContext,
                                          List<File> files,
                                          Activity activity,
                                          ShareCallback callback) {
        // The setting is read once per call, so every file in a batch gets the same treatment.
        boolean watermarkNeeded = SettingsPrefs.isAddWatermark(appContext);
        if (watermarkNeeded) {
            // Cleanup runs before new copies are written and removes only copies older than an
            // hour, so recent share files remain in place.
            deleteOldShareFiles(appContext);
        }

        List<Uri> uris = new ArrayList<>();

        for (File file : files) {
            Uri uri = null;

            if (watermarkNeeded) {
                // Watermarking path:
                uri = createWatermarkedUri(appContext, file);
            }

            if (uri == null) {
                // Fallback or Standard path:
                // If watermarking was enabled but failed, or bitmap decode failed, use original
                uri = getFileUri(appContext, file);
            }

            // A file that gets no URI under either authority is skipped, so the list may be
            // shorter than the input or empty.
            if (uri != null) {
                uris.add(uri);
            }
        }

        // Deliver results back on the main thread, guarding against a destroyed Activity
        activity.runOnUiThread(() -> deliverFiles(activity, callback, uris));
    }

    private static void deliverFiles(Activity activity,
                                     ShareCallback callback,
                                     List<Uri> uris) {
        // Once the Activity is finishing, the prepared URIs are dropped and the callback is not
        // called.
        if (!activity.isFinishing()) {
            callback.onFilesReady(uris);
        }
    }

    /**
     * Tries the imageprovider authority first and falls back to skiprovider; getUriForFile throws
     * IllegalArgumentException when the file lies outside a provider's configured paths, and null
     * is returned if both attempts fail.
     */
    private static Uri getFileUri(Context context, File file) {

        try {
            return FileProvider.getUriForFile(context, "com.dranotia.skitracker.imageprovider", file);
        } catch (IllegalArgumentException e) {
            try {
                return FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", file);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        }

        return null;
    }
    // ── Watermarking ──────────────────────────────────────────────────────────

    private static Uri createWatermarkedUri(Context context, File src) {
        Bitmap bitmap = null;
        try {
            // 1. Decode dimensions to calculate safe inSampleSize
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getAbsolutePath(), bounds);

            int maxDim = 4096;
            int sampleSize = 1;
            // Doubles the sample size until the larger side fits within 4096 pixels: a 10000 by
            // 6000 image goes 1, 2, 4 and decodes at 2500 by 1500. If the bounds cannot be read,
            // the loop does not run and the size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > maxDim) {
                sampleSize *= 2;
            }

            // 2. Decode the actual bitmap (mutable + downsampled)
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            opts.inMutable    = true;
            bitmap = BitmapLoader.decodeFile(src.getAbsolutePath(), opts);
            // A failed decode returns null, so the caller falls back to the original file.
            if (bitmap == null) return null;

            // 3. Draw the watermark logo in the bottom-right corner
            if (!bitmap.isMutable()) {
                Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = mutable;
            }

            Canvas canvas = new Canvas(bitmap);
            drawWatermark(context, canvas, bitmap.getWidth(), bitmap.getHeight());

            // 4. Write the result to a fresh cache file to avoid overwriting the original
            File shareDir = new File(context.getCacheDir(), "images");
            //noinspection ResultOfMethodCallIgnored
            shareDir.mkdirs();
            // The nanosecond timestamp gives each copy its own name, and the share_ prefix is what
            // deleteOldShareFiles matches.
            File shareFile = new File(shareDir, "share_" + System.nanoTime() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(shareFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            // This URI always uses the skiprovider authority, whose paths must include the cache
            // images folder.
            Uri shareUri = FileProvider.getUriForFile(context, "com.dranotia.skitracker.skiprovider", shareFile);


            // Clearing the reference after recycling keeps the finally block from recycling the
            // same bitmap a second time.
            bitmap.recycle();
            bitmap = null;
            return shareUri;

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return null;
    }

    /**
     * Deletes share_*.jpg files older than 1 hour from the FileProvider cache directory.
     * Called on a background thread.
     */
    private static void deleteOldShareFiles(Context context) {
        File shareDir = new File(context.getCacheDir(), "images");
        File[] files = shareDir.listFiles();
        if (files == null) return;
        // 60 * 60 * 1000L is 3,600,000 ms, computed in long arithmetic because of the L suffix.
        long cutoff = System.currentTimeMillis() - 60 * 60 * 1000L;
        for (File f : files) {
            if (f.getName().startsWith("share_") && f.lastModified() < cutoff) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    private static void drawWatermark(Context context, Canvas canvas, int bmpW, int bmpH) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.watermark);
        if (logo == null) return;

        // The logo is scaled to one seventh of the image's shorter side: on a 2500 by 1500 image
        // with a 300-pixel-wide logo, scale is 1500 / 7 / 300 ≈ 0.714, so the logo is about 214
        // pixels wide.
        float scale  = Math.min(bmpW, bmpH) / 7f / logo.getWidth();
        float margin = 40f;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Translating after scaling places the scaled logo's bottom-right corner 40 pixels in from
        // the image's bottom and right edges.
        matrix.postTranslate(
                bmpW - logo.getWidth()  * scale - margin,
                bmpH - logo.getHeight() * scale - margin
        );
        // Bitmap filtering smooths the scaled logo, which is recycled after drawing because each
        // call decodes it again.
        canvas.drawBitmap(logo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        logo.recycle();
    }
}
