package flow;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class SequenceBuilders {
    /**
     * Builds a lazy sequence from a suspending block that yields its values.
     */
    public static Sequence sequence(Function2 block) {
        return SequencesKt.sequence(block);
    }
}
