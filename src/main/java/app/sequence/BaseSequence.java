/*
 * Declares no members; it only inherits everything from SequenceOperations.
 */
package app.sequence;

public abstract class BaseSequence extends SequenceOperations {
}
