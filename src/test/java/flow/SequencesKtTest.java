/*
 * Tests SequencesKt's sequence helpers on Kotlin's Sequence types, called from Java. It covers a
 * suspend block given as a Function2, the iterator and generator sources, mapping, constrainOnce,
 * and SequenceCollector.collectAll. Sequences are read back with toList or asIterable.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import intrinsics.CoroutineIntrinsics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequenceScope;

public class SequencesKtTest {
    @Test
    public void sequenceYieldsWhatItsBlockYields() {
        // The block takes the scope and its continuation, as a suspend lambda does in compiled
        // form, and yields all three values through yieldAll.
        Function2<SequenceScope<Object>, Continuation<Unit>, Object> block =
                (scope, continuation) -> scope.yieldAll(Arrays.asList(1, 2, 3).iterator(), continuation);

        assertEquals(Arrays.asList(1, 2, 3), SequencesKt.toList(SequencesKt.sequence(block)));
    }

    @Test
    public void sourcesAndOperations() {
        Sequence letters = SequencesKt.asSequence(Arrays.asList("a", "b").iterator());
        Sequence upper = SequencesKt.mapSequence(letters, value -> ((String) value).toUpperCase());
        assertEquals(Arrays.asList("A", "B"), SequencesKt.toList(upper));

        // Each value leads to the next until the function returns null: 1 gives 2, 2 gives 3, and
        // 3 gives null, which ends the sequence.
        Sequence counting = SequencesKt.generateSequence(1, value -> (Integer) value < 3 ? (Integer) value + 1 : null);
        List<Object> values = new ArrayList<>();
        for (Object value : SequencesKt.asIterable(counting)) {
            values.add(value);
        }
        assertEquals(Arrays.asList(1, 2, 3), values);
        // counting can be read a second time and gives the same values, because each iteration
        // starts again from the seed 1.
        assertEquals(values, SequencesKt.toList(counting));

        Sequence once = SequencesKt.constrainOnce(counting);
        assertEquals(values, SequencesKt.toList(once));
        // The constrained sequence is spent after one iteration, so a second iterator() throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> once.iterator());
    }

    @Test
    public void collectAllPassesOnlyTheSuspensionMarkerThrough() {
        Object suspended = CoroutineIntrinsics.getCoroutineSuspended();
        List<Object> results = new ArrayList<>(Arrays.asList(suspended, "done"));
        // emitAll answers with the suspension marker on its first call and with "done" on its
        // second.
        SequenceCollector collector = new SequenceCollector() {
            @Override
            public Object emit(Object data, Continuation continuation) {
                return null;
            }

            @Override
            public Object emitAll(Iterator iterator, Continuation continuation) {
                return results.remove(0);
            }
        };
        // collectAll hands the suspension marker back as it is.
        assertSame(suspended, collector.collectAll(SequencesKt.asSequence(new ArrayList<>().iterator()), null));
        // Any other result from emitAll, here "done", turns into Unit.
        assertSame(Unit.INSTANCE, collector.collectAll(SequencesKt.asSequence(new ArrayList<>().iterator()), null));
    }
}
