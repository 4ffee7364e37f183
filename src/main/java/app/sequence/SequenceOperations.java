package app.sequence;

public abstract class SequenceOperations extends SequenceHelpers {
}
