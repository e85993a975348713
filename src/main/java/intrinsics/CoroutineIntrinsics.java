package intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class CoroutineIntrinsics {
    /**
     * The marker a suspending call returns when it has suspended.
     */
    public static Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
