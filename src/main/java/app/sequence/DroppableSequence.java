package app.sequence;

/**
 * A sequence that can take a further drop into itself.
 */
public interface DroppableSequence extends Sequence {
    /**
     * Returns a sequence containing all elements except the first [n] elements.
     */
    Sequence drop(int n);

}
