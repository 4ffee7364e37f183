/*
 * Yields the elements of an underlying sequence after skipping its first count elements. Skipping
 * is lazy: each iterator copies count when created and discards elements only on its first hasNext
 * or next call, so a source shorter than count simply yields nothing. drop merges into a single
 * slice where the sum fits.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class SlicedSequence implements Sequence, DroppableSequence {
    private final Sequence sequence;
    private final int count;

    public SlicedSequence(Sequence sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = sequence;
        this.count = count;
        if (count >= 0) {
            return;
        }
        // Negative counts are rejected; zero passes every element through.
        throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
    }

    public static final int getCount(SlicedSequence slicedSequence) {
        return slicedSequence.count;
    }

    public static final Sequence getSequence(SlicedSequence slicedSequence) {
        return slicedSequence.sequence;
    }

    @Override
    public Sequence drop(int n) {
        // Example: count 3 then drop(2) gives one slice of the original with count 5. If the sum
        // overflows past Integer.MAX_VALUE it turns negative, so this slice is wrapped instead.
        int i = this.count + n;
        return (i < 0) ? new SlicedSequence(this, n) : new SlicedSequence(this.sequence, i);
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator iterator;
            private int left;

            {
                this.iterator = sequence.iterator();
                left = SlicedSequence.getCount(SlicedSequence.this);
            }

            // Skips the elements that are still to be dropped.
            private final void drop() {
                // Stops early when the source runs out, leaving left above zero with nothing more
                // to skip.
                while (this.left > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.left--;
                }
            }

            @Override
            public boolean hasNext() {
                drop();
                return this.iterator.hasNext();
            }

            @Override
            public Object next() {
                drop();
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

}
