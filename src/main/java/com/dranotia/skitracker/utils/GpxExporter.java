package com.dranotia.skitracker.utils;

/** GPX export of sessions; a route point is exported through TrackPoint. */
public class GpxExporter {

    public interface TrackPoint {
        double getLatitude();

        double getLongitude();

        double getElevation();

        long getTime();
    }
}
