package com.dranotia.skitracker.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/** GPX export of sessions; the file is written by LocationExporter. */
public class GpxExporter {

    public interface TrackPoint {
        double getLatitude();

        double getLongitude();

        double getElevation();

        long getTime();
    }

    public interface Track {
        String getName();

        TrackPoint[] getPoints();
    }

    /** Told the outcome of an export: RESULT_OK with the GPX text written, or a LocationExporter error code. */
    public interface ExportListener {
        void onExportSuccess(int responseCode, String gpx);

        void onExportError(int responseCode, File file);
    }

    private final LocationExporter exporter = new LocationExporter();

    public void exportTracks(Context context, ArrayList<? extends Track> tracks, ExportListener listener) {
        ArrayList<LocationExporter.ITracking> trackings = new ArrayList<>();
        for (Track track : tracks) {
            trackings.add(track == null ? null : new Tracking(track));
        }
        exporter.exportToGPX(context, trackings, (code, file) -> { if (code == LocationExporter.RESULT_OK) listener.onExportSuccess(code, read(file)); else listener.onExportError(code, file); });
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static class Tracking implements LocationExporter.ITracking {
        private final Track track;

        Tracking(Track track) {
            this.track = track;
        }

        @Override
        public String getName() {
            return track.getName();
        }

        @Override
        public LocationExporter.ITrackingPoint[] getTrackingData() {
            TrackPoint[] points = track.getPoints();
            LocationExporter.ITrackingPoint[] data = new LocationExporter.ITrackingPoint[points.length];
            for (int i = 0; i < points.length; i++) {
                final TrackPoint point = points[i];
                data[i] = new LocationExporter.ITrackingPoint() {
                    public double getLatitude() {
                        return point.getLatitude();
                    }

                    public double getLongitude() {
                        return point.getLongitude();
                    }

                    public double getAltitude() {
                        return point.getElevation();
                    }

                    public long getTimestamp() {
                        return point.getTime();
                    }
                };
            }
            return data;
        }
    }
}
