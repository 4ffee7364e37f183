package app.sequence;

import java.util.Iterator;

/**
 * Source of elements that hands out an iterator on request.
 */
public interface Sequence {
    /**
     * Returns an [Iterator] that returns the values from the sequence.
     */
    Iterator iterator();
}
