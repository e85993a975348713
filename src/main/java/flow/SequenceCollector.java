/*
 * collectAll passes a sequence's iterator to the abstract emitAll. If emitAll returns the
 * coroutine-suspended marker, that marker is returned so the caller suspends; otherwise Unit
 * signals completion.
 */
package flow;

import java.util.Iterator;

import intrinsics.CoroutineIntrinsics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.sequences.Sequence;

public abstract class SequenceCollector {
    public abstract Object emit(Object data, Continuation continuation);

    public abstract Object emitAll(Iterator iterator, Continuation continuation);

    public final Object collectAll(Sequence sequence, Continuation continuation) {
        Object result = emitAll(sequence.iterator(), continuation);
        if (result == CoroutineIntrinsics.getCoroutineSuspended()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
