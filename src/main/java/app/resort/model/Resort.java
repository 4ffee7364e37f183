/*
 * Holds a resort's id, two names, a bounding box, a point list and a byte payload, and tests
 * whether a point lies inside the box.
 */
package app.resort.model;

import java.util.List;

/**
 * Ski resort metadata.
 */
public class Resort {
    public final long id;
    public final String name;
    public final String label;
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final List points;
    public final byte[] payload;

    public Resort(long id, String name, String label, double minX, double maxX, double minY, double maxY, List points, byte[] payload) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.points = points;
        this.payload = payload;
    }

    /**
     * Every bound is inclusive, so with minX 0 and maxX 10 an x of exactly 10 passes; if a min
     * exceeds its max, no point passes.
     */
    public boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }
}
