/*
 * Turns a point list into a closed, densely resampled curve and returns a new list; it also adds
 * and removes entries in the list it is given.
 */
package app.map;

import app.geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackSmoother {

    // Closes the track into a loop and resamples it along a uniform cubic B-spline.
    public static List smoothTrack(List list) {
        // Null or single-point input is returned unchanged, without modification.
        if (list == null || list.size() < 2) return list;

        double samplingDistance = 0.1;

        // If the ends match exactly, the duplicate end is dropped; otherwise the first point is
        // appended to close the loop. Then the last point is prepended and the new second point
        // appended as wrap-around control points. For an open A,B,C the array becomes A,A,B,C,A,A.
        if(((GeoPoint) list.get(0)).latitude == ((GeoPoint) list.get(list.size()-1)).latitude
        && ((GeoPoint) list.get(0)).longitude == ((GeoPoint) list.get(list.size()-1)).longitude){
            list.remove(list.size()-1);
        } else{
            list.add(new GeoPoint(((GeoPoint) list.get(0)).latitude, ((GeoPoint) list.get(0)).longitude));
        }
        list.add(0, new GeoPoint(((GeoPoint) list.get(list.size()-1)).latitude, ((GeoPoint) list.get(list.size()-1)).longitude));
        list.add(new GeoPoint(((GeoPoint) list.get(1)).latitude, ((GeoPoint) list.get(1)).longitude));

        Double[] xField = new Double[list.size()];
        Double[] yField = new Double[list.size()];

        for (int i = 0; i < list.size(); i++) {
            xField[i] = ((GeoPoint) list.get(i)).latitude;
            yField[i] = ((GeoPoint) list.get(i)).longitude;
        }

        list = new ArrayList<>();
        // Each i evaluates one segment from control points i-2 to i+1. t runs from 0.1 up to about
        // 1, with the count of steps per segment set by float rounding of j. At t = 1 the result
        // is (P[i-1] + 4·P[i] + P[i+1]) / 6.
        for(int i = 2; i < xField.length - 1; i++){
            for (float j = 0; j < 1; j=(float)(j+samplingDistance)) {
                double t = j + samplingDistance;

                double x = ((-xField[i-2] + 3*xField[i-1] - 3*xField[i] + xField[i+1]) / 6)*Math.pow(t, 3) +
                        ((xField[i-2] - 2*xField[i-1] + xField[i]) / 2)*Math.pow(t, 2) +
                        ((-xField[i-2] + xField[i]) / 2)*t +
                        (xField[i-2] + 4*xField[i-1] + xField[i]) / 6;

                double y = ((-yField[i-2] + 3*yField[i-1] - 3*yField[i] + yField[i+1]) / 6)*Math.pow(t, 3) +
                        ((yField[i-2] - 2*yField[i-1] + yField[i]) / 2)*Math.pow(t, 2) +
                        ((-yField[i-2] + yField[i]) / 2)*t +
                        (yField[i-2] + 4*yField[i-1] + yField[i]) / 6;

                // x holds latitude and y longitude, so the new point keeps GeoPoint's
                // latitude-first order.
                list.add(new GeoPoint(x,y));

            }
        }

        return list;
    }
}
