/*
 * Runs at a deadline. A future that is still running is cancelled with interruption, a warning is
 * logged, and the optional timeout action runs. A future that is finished or already cancelled
 * triggers nothing.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    public TimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
            if (timeoutAction != null) {
                timeoutAction.run();
            }

        }
    }
}
