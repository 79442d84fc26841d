/*
 * FutureTask that reports its callable's outcome to the owning BackgroundTask. A normal result, or
 * null on cancellation, is posted unless the owner is already marked finished. A failure inside
 * the callable is rethrown wrapped in RuntimeException.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class TaskFuture extends FutureTask {

    public final BackgroundTask owner;

    public TaskFuture(BackgroundTask owner, JobCallable callable) {
        super(callable);
        this.owner = owner;
    }

    @Override
    public final void done() {
        BackgroundTask task = owner;
        try {
            // get() does not block here because FutureTask calls done() only after the task has
            // completed.
            Object result = get();
            if (task.finished.get()) {
                return;
            }

            task.postResult(result);

        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            if (task.finished.get()) {
                return;
            }

            task.postResult(null);
        } catch (Throwable e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e);
        }
    }
}
