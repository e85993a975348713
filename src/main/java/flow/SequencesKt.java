/*
 * Gathers the sequence helpers behind one class. Each static method forwards its arguments
 * unchanged to SequenceBuilders, SequenceSources or SequenceOperations, so callers need only this
 * class while the work is done in those three.
 */
package flow;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

public abstract class SequencesKt extends SequenceOperations {

    public static Sequence sequence(Function2 block) {
        return SequenceBuilders.sequence(block);
    }

    public static Sequence asSequence(Iterator iterator) {
        return SequenceSources.asSequence(iterator);
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return SequenceSources.constrainOnce(sequence);
    }

    /**
     * The seed and the next function go through untouched, so what a null seed or a null result
     * does is decided by SequenceSources.
     */
    public static Sequence generateSequence(Object seed, Function1 nextFunction) {
        return SequenceSources.generateSequence(seed, nextFunction);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static Sequence mapSequence(Sequence sequence, Function1 transform) {
        return SequenceOperations.mapSequence(sequence, transform);
    }

    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }
}
