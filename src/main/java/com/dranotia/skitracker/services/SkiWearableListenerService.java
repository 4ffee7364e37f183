/*
 * Handles Wear OS Data Layer traffic from a paired watch and dispatches each changed data item by
 * the prefix of its path. Version and settings requests are answered by publishing a new urgent
 * data item under a timestamped path. Session syncs arrive as JSON, either in an asset or an
 * inline string, and are queued on one background executor. There each session is parsed, checked
 * for duplicates, analysed, stored and confirmed back to the watch. Files sent over a channel
 * whose path starts with "/file" are copied into the cache on their own thread, then offered
 * through a share chooser and a notification.
 */
package com.dranotia.skitracker.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import storage.SkiDatabase;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.stats.NotificationChannelFactory;
import com.dranotia.skitracker.utils.SessionUtils;
import com.dranotia.skitracker.utils.TrackImporter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.session.ImportResult;
import app.session.RoutePoint;
import app.session.SkiSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkiWearableListenerService extends WearableListenerService {
    /**
     * A single-thread executor runs imports one at a time in arrival order, so the duplicate check
     * and the inserts of one session finish before the next import starts; with a pool, two
     * deliveries of the same id could both pass the check.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only TYPE_CHANGED events are routed; deletions and items without a path are skipped, and
        // the branches below match on path prefixes.
        for (DataEvent event : dataEvents) {
            if (event.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }

            String path = event.getDataItem().getUri().getPath();
            if (path == null) {
                continue;
            }

            if (path.startsWith("/checkversion")) {
                // Adding the current millis to the reply path makes every reply a distinct data
                // item, so the peer sees a new change even when the version number is the same as
                // last time.
                PutDataMapRequest confirmVersionDataMapRequest = PutDataMapRequest.create("/getversion/" + System.currentTimeMillis());
                try {
                    PackageInfo watchPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    confirmVersionDataMapRequest.getDataMap().putInt("com.rennenia.tracker.version", watchPackageInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the app's own package cannot be looked up, the reply still goes out,
                    // carrying -1 as the version.
                    confirmVersionDataMapRequest.getDataMap().putInt("com.rennenia.tracker.version", -1);
                }
                PutDataRequest confirmVersionRequest = confirmVersionDataMapRequest.asPutDataRequest();
                // Urgent requests are sent to the connected node right away instead of waiting for
                // the Data Layer's normal batching.
                confirmVersionRequest.setUrgent();

                Wearable.getDataClient(this).putDataItem(confirmVersionRequest)
                        .addOnSuccessListener(SkiWearableListenerService::onVersionSuccess)
                        .addOnFailureListener(SkiWearableListenerService::onVersionFailure);
            } else if (path.startsWith("/getinfo")) {
                DataMapItem item = DataMapItem.fromDataItem(event.getDataItem());
                item.getDataMap().getLong("timestamp");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The stored "units" preference, defaulting to 0 when unset, is forwarded
                // unchanged as the speed-unit setting.
                int mSpeedUnit = preferences.getInt("units", 0);
                PutDataMapRequest settingsDataMapRequest = PutDataMapRequest.create("/settings/" + System.currentTimeMillis());
                settingsDataMapRequest.getDataMap().putInt("com.rennenia.tracker.units.speed", mSpeedUnit);
                PutDataRequest settingsRequest = settingsDataMapRequest.asPutDataRequest();
                settingsRequest.setUrgent();
                Wearable.getDataClient(this).putDataItem(settingsRequest)
                        .addOnSuccessListener(SkiWearableListenerService::onSettingsSuccess)
                        .addOnFailureListener(SkiWearableListenerService::onSettingsFailure);
            } else if (path.startsWith("/synchronize/")) {
                try {
                    DataMapItem item = DataMapItem.fromDataItem(event.getDataItem());
                    Asset asset = item.getDataMap().getAsset("session_asset");

                    // The asset payload takes precedence; the inline "session_json" string is read
                    // only when the item carries no asset.
                    if (asset != null) {
                        // Get file descriptor for asset
                        Wearable.getDataClient(this).getFdForAsset(asset)
                                .addOnSuccessListener(new OnSuccessListener<DataClient.GetFdForAssetResponse>() {
                                    @Override
                                    public void onSuccess(DataClient.GetFdForAssetResponse response) {
                                        InputStream inputStream = response.getInputStream();

                                        if (inputStream == null) {
                                            Log.w("SkiWearableListener", "Asset input stream is null");
                                            return;
                                        }
                                        // Try-with-resources closes both streams even when a read
                                        // fails; the stream is drained in 1 KB chunks, so a
                                        // 2500-byte asset is read as 1024 + 1024 + 452 bytes.
                                        try (InputStream stream = inputStream; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                                            byte[] tmp = new byte[1024];
                                            int read;
                                            while ((read = stream.read(tmp)) != -1) {
                                                buffer.write(tmp, 0, read);
                                            }
                                            String payload = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                                            // An empty asset is logged and dropped instead of
                                            // queuing an import that would fail to parse.
                                            if (!payload.isEmpty()) {
                                                runImportAsync(payload);
                                            } else {
                                                Log.w("SkiWearableListener", "Asset contained empty JSON");
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            Log.e("SkiWearableListener", "Failed to read asset stream", e);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e("SkiWearableListener", "Failed to get asset fd", e);
                                    }
                                });
                    } else {
                        String jsonString = item.getDataMap().getString("session_json");
                        if (jsonString != null && !jsonString.isEmpty()) {
                            runImportAsync(jsonString);
                        } else {
                            Log.w("SkiWearableListener", "Received empty session payload");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("SkiWearableListener", "Failed to process data event", e);
                }
            }
        }
    }

    // Reusable logic executed off-main-thread
    private void runImportAsync(String jsonString) {
        // Parsing, analysis and database writes run on the executor thread, away from the thread
        // that delivered the Data Layer callback.
        executor.execute(() -> importSession(jsonString));
    }

    private static void onVersionSuccess(DataItem item) {
    }

    private static void onVersionFailure(Exception e) {
        Log.e("SkiWearableListener", "Failed to send version request", e);
    }

    private static void onSettingsSuccess(DataItem item) {
    }

    private static void onSettingsFailure(Exception e) {
    }

    private static void onConfirmationSuccess(DataItem item) {
    }

    private static void onConfirmationFailure(Exception e) {
    }

    /**
     * Turns one session JSON into stored rows: the id becomes the session key, the confirmation
     * path and the session id on every route point. Duplicates and fresh imports both end in the
     * same confirmation, while a parse or database failure sends none and only logs an analytics
     * event.
     */
    private void importSession(String jsonString) {
        SkiDatabase database = SkiDatabase.getInstance(getApplicationContext());

        try {
            JSONObject sessionObject = new JSONObject(jsonString);
            // When "id" is missing, the current time becomes the key, so a payload without an id
            // is always treated as new; with id 42 the confirmation path is
            // "/syncconfirmation/42".
            long timestamp = sessionObject.optLong("id", System.currentTimeMillis());
            PutDataMapRequest confirmationDataMapRequest = PutDataMapRequest.create("/syncconfirmation/" + timestamp);
            confirmationDataMapRequest.getDataMap().putLong("com.rennenia.tracker.values.sessionid", timestamp);
            PutDataRequest confirmationRequest = confirmationDataMapRequest.asPutDataRequest();
            confirmationRequest.setUrgent();
            // A session that is already stored is acknowledged exactly like a new one, so the
            // watch receives its confirmation, but nothing is written again.
            if (database.hasSession(timestamp)) {
                logAnalyticsEvent("watch_save_error", "Session exists");
                Wearable.getDataClient(this).putDataItem(confirmationRequest)
                        .addOnSuccessListener(SkiWearableListenerService::onConfirmationSuccess)
                        .addOnFailureListener(SkiWearableListenerService::onConfirmationFailure);
                return;
            }

            // Values present in the JSON are read with opt* calls that fall back to 0 when a key
            // is missing or not numeric; the remaining positions are filled with empty strings or
            // zeros, the source ordinal marks the row as a Wear OS import, and the last argument
            // records the import time.
            SkiSession skiSession = new SkiSession(
                    timestamp,
                    "",
                    "",
                    0,
                    (float) sessionObject.optDouble("maxSpeed", 0.0),
                    (float) sessionObject.optDouble("avgSpeed", 0.0),
                    0f,
                    0f,
                    (float) sessionObject.optDouble("distance", 0.0),
                    sessionObject.optLong("duration", 0L),
                    0L,
                    0L,
                    0L,
                    (float) sessionObject.optDouble("maxAltitude", 0.0),
                    (float) sessionObject.optDouble("minAltitude", 0.0),
                    sessionObject.optInt("runs", 0),
                    sessionObject.optInt("lifts", 0),
                    0,
                    0f,
                    0f,
                    0f,
                    TrackImporter.ImportSource.IMPORT_WEAROS.ordinal(),
                    System.currentTimeMillis()
            );

            ArrayList<RoutePoint> routePoints = new ArrayList<>();
            // A missing "points" array leaves the list empty; entries that are not objects are
            // skipped, and a point missing "lat" or "lon" is kept with 0.0 there.
            JSONArray pointsArray = sessionObject.optJSONArray("points");
            if (pointsArray != null) {
                for (int i = 0; i < pointsArray.length(); i++) {
                    JSONObject point = pointsArray.optJSONObject(i);
                    if (point == null) {
                        continue;
                    }
                    RoutePoint routePoint = new RoutePoint(
                            timestamp,
                            point.optDouble("lat", 0.0),
                            point.optDouble("lon", 0.0),
                            point.optLong("ts", 0L),
                            point.optDouble("alt", 0.0),
                            (float) point.optDouble("averageSpeed", 0.0),
                            (float) point.optDouble("maxSpeed", 0.0),
                            point.optLong("maxSpeedTime", 0L),
                            0
                    );
                    routePoints.add(routePoint);
                }
            }

            String trackName = "";
            // The name is the first array point's "ts" formatted as date and time; with no points
            // the track name stays empty.
            if (!routePoints.isEmpty()) {
                trackName = formatDateTime(routePoints.get(0).getTime());
            }

            // The session and points passed to the database are the ones in the returned
            // ImportResult, not the raw objects built above; its points are iterated as Object and
            // cast back to RoutePoint.
            ImportResult result = SessionUtils.analyzeNamed(getApplicationContext(), trackName, skiSession, routePoints);
            database.insertSkiSession(result.session);
            for (Object point : result.points) {
                database.insertRoutePoint((RoutePoint) point);
            }
            // Confirmation is sent only after the session and every point have been inserted; any
            // exception before this skips it.
            Wearable.getDataClient(this).putDataItem(confirmationRequest)
                    .addOnSuccessListener(SkiWearableListenerService::onConfirmationSuccess)
                    .addOnFailureListener(SkiWearableListenerService::onConfirmationFailure);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message becomes the analytics item name, so failures are grouped under
            // the "watch_sync_error" event.
            logAnalyticsEvent("watch_sync_error", e.getMessage());
        }
    }

    /**
     * Both parts use the device's default locale and time zone, joined by a single space.
     */
    private String formatDateTime(long time) {
        Date date = new Date(time);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
                + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
    }


    @Override
    public void onChannelOpened(ChannelClient.Channel channel) {
        // Channels whose path does not start with "/file" are left open and ignored by this
        // service.
        String path = channel.getPath();
        if (path.startsWith("/file")) {
            receiveFileInBackground(channel);
        }
    }

    private void receiveFileInBackground(ChannelClient.Channel channel) {
        // A separate thread is needed because Tasks.await, used below, throws when called on the
        // main thread.
        new Thread(() -> receiveFileFromChannel(channel)).start();
    }

    private void receiveFileFromChannel(ChannelClient.Channel channel) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // Blocks this worker thread until the channel's input stream is available or the task
            // fails.
            inputStream = Tasks.await(Wearable.getChannelClient(this).getInputStream(channel));
            File cacheDir = new File(getCacheDir(), "images");
            if (!cacheDir.exists()) {
                // A failed mkdirs is only logged; the file creation or the stream opening that
                // follows then throws and ends in the catch below.
                if (!cacheDir.mkdirs()) {
                    Log.d("SkiWearableListener", "Error while creating folder");
                }
            }
            // Each received file gets a unique cache name from the current millis with a ".db"
            // extension.
            File outputFile = new File(getCacheDir() + "/images", "wearos-db-" + System.currentTimeMillis() + ".db");
            outputFile.createNewFile();

            Log.d("Wear", "Odbieranie pliku do: " + outputFile.getAbsolutePath());

            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4096];
            int len;
            long totalBytes = 0;

            // Copies in 4 KB chunks and counts the bytes, so the logged total can be compared with
            // the size reported by the file system.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                totalBytes += len;
            }

            outputStream.flush();
            Log.d("Wear", "Plik odebrany pomyślnie. Rozmiar: " + totalBytes + " bajtów");
            Log.d("Wear", "Rzeczywisty rozmiar pliku: " + outputFile.length() + " bajtów");

            // A zero-length file is kept in the cache but never shared or announced.
            if (outputFile.length() > 0) {
                shareReceivedFile(outputFile);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The streams and the channel are closed whether the copy succeeded or not; errors
            // while closing are only printed.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                Wearable.getChannelClient(this).close(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareReceivedFile(File file) {
        try {
            // The authority must match a FileProvider declared for this app whose paths cover the
            // cache images folder, otherwise this throws and the catch below skips both the
            // chooser and the notification.
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    "com.dranotia.skitracker.skiprovider",
                    file
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(file));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A service is not an activity, so both the share intent and the chooser need
            // FLAG_ACTIVITY_NEW_TASK to be started from here.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_file));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);

            Log.d("Wear", "Plik udostępniony: " + fileUri);

            // The notification is posted only after the chooser was started without an exception.
            showFileReceivedNotification(file, fileUri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getMimeType(File file) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        String extension = dotIndex > 0 ? fileName.substring(dotIndex + 1).toLowerCase() : "";

        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            default:
                return "*/*";
        }
    }

    private void showFileReceivedNotification(File file, Uri fileUri) {
        // Intent do udostępniania pliku
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType(file));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification reuses the same
        // pending intent and replaces its extras with the latest file, and FLAG_IMMUTABLE stops
        // anyone else from changing the wrapped chooser intent.
        PendingIntent sharePendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent.createChooser(shareIntent, getString(R.string.share_file)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "file_channel")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle("File received")
                        .setContentText(file.getName())
                        .setPriority(1)
                        .addAction(android.R.drawable.ic_menu_share, "Share", sharePendingIntent)
                        .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8; creating a channel whose id already
        // exists leaves the existing one in place, and the id must match the builder's
        // "file_channel" or the notification is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.createChannel(
                    "file_channel",  // Używamy tego samego channelId co w builder
                    "Receiving file",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 means each new file's notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(1, builder.build());
    }

    /**
     * The id is used both as the Firebase event name and as "item_id", with the detail text in
     * "item_name" and a constant value of 1 on every event.
     */
    private void logAnalyticsEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putLong("value", 1L);

        FirebaseAnalytics.getInstance(this)
                .logEvent(id, bundle);
    }
}
