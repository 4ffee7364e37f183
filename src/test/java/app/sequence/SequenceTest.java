package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SequenceTest {

    private static List<Object> toList(Sequence sequence) {
        List<Object> list = new ArrayList<>();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    @Test
    public void dropSkipsLeadingElementsAndAddsUp() {
        Sequence sequence = SequencesKt.asSequence(Arrays.asList(1, 2, 3, 4, 5).iterator());
        assertEquals(Arrays.asList(4, 5), toList(new SlicedSequence(sequence, 1).drop(2)));
    }

    @Test
    public void iteratorSequenceIsConsumedOnce() {
        Sequence sequence = SequencesKt.asSequence(Arrays.asList(1, 2).iterator());
        assertEquals(Arrays.asList(1, 2), toList(sequence));
        assertThrows(IllegalStateException.class, sequence::iterator);
    }

    @Test
    public void negativeCountIsRefused() {
        Sequence sequence = SequencesKt.asSequence(Arrays.asList(1).iterator());
        assertThrows(IllegalArgumentException.class, () -> new SlicedSequence(sequence, -1));
    }
}
