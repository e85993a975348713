/*
 * Static Java-callable wrappers over Kotlin sequence functions: view a sequence as an Iterable,
 * map it lazily so the transform runs only on iteration, or collect it into a List.
 */
package flow;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public abstract class SequenceOperations {
    public static Iterable asIterable(Sequence sequence) {
        return SequencesKt.asIterable(sequence);
    }

    public static Sequence mapSequence(Sequence sequence, Function1 transform) {
        return SequencesKt.map(sequence, transform);
    }

    public static List toList(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
