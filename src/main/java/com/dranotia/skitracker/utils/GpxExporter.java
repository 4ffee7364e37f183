package com.dranotia.skitracker.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * GPX export of sessions; a route point is exported through TrackPoint. The GPX text is made by
 * LocationExporter; the history list writes it where the user chooses (onExportSuccess) or shares a
 * written file (onExportError with RESULT_OK).
 */
public class GpxExporter extends LocationExporter {

    public interface TrackPoint {
        double getLatitude();

        double getLongitude();

        double getElevation();

        long getTime();
    }

    /** A named track of points. */
    public interface Track {
        TrackPoint[] getPoints();

        String getName();
    }

    /** Result of an export: a result code of LocationExporter and the GPX text, or a written file. */
    public interface ExportListener {
        default void onExportSuccess(int responseCode, String gpx) {
        }

        default void onExportError(int responseCode, File file) {
        }
    }

    /** Makes the GPX text of the tracks and hands it to the listener (code RESULT_OK), or an error code. */
    public void exportTracks(Context context, ArrayList<? extends Track> tracks, ExportListener listener) {
        ArrayList<ITracking> trackings = new ArrayList<>();
        for (final Track track : tracks) {
            if (track != null) {
                trackings.add(new TrackAdapter(track));
            }
        }
        String gpx;
        try {
            gpx = createGPXFileContent(context, trackings);
        } catch (Exception e) {
            listener.onExportSuccess(RESULT_ERROR_NO_TRACKS_DETECTED, null);
            return;
        }
        listener.onExportSuccess(RESULT_OK, gpx);
    }

    private static class TrackAdapter implements ITracking {
        private final Track track;

        TrackAdapter(Track track) {
            this.track = track;
        }

        @Override
        public String getName() {
            return track.getName();
        }

        @Override
        public ITrackingPoint[] getTrackingData() {
            TrackPoint[] points = track.getPoints();
            if (points == null) {
                return null;
            }
            ITrackingPoint[] data = new ITrackingPoint[points.length];
            for (int i = 0; i < points.length; i++) {
                final TrackPoint point = points[i];
                data[i] = new ITrackingPoint() {
                    @Override
                    public double getLatitude() {
                        return point.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return point.getLongitude();
                    }

                    @Override
                    public double getAltitude() {
                        return point.getElevation();
                    }

                    @Override
                    public long getTimestamp() {
                        return point.getTime();
                    }
                };
            }
            return data;
        }
    }
}
