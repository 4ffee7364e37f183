package app.sequence;

abstract class SequencesBase {
}
