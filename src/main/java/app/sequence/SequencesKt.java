/*
 * Wraps an existing Iterator as a Sequence whose iterator() returns that same iterator on every
 * call, then passes it through constrainOnce.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

abstract class SequencesKt extends SequencesBase {
    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Returns an existing ConstrainedSequence unchanged, so repeated calls never stack
        // wrappers.
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }
}
