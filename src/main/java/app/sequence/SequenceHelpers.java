/*
 * Package-private abstract holder adding nothing beyond what SequencesKt declares.
 */
package app.sequence;

abstract class SequenceHelpers extends SequencesKt {
}
