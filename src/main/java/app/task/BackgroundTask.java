/*
 * Runs a loader job and hands its result back to the main looper. The constructor wraps a
 * JobCallable in a TaskFuture, and that future's completion calls postResult. postResult posts
 * through one lazily created Handler that every instance shares. The finished flag is read by
 * TaskFuture, which skips posting once it is set.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.play_billing.X_2;

import loader.DynamiteLoaderThread;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {

    /**
     * Mutable status value starting at 1; volatile so a write on one thread is seen by the others.
     */
    public volatile int state = 1;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final TaskFuture future;
    public static Handler mainHandler;
    public final DynamiteLoaderThread job;

    public BackgroundTask(DynamiteLoaderThread job) {
        this.job = job;
        JobCallable callable = new JobCallable(this, 0);
        this.future = new TaskFuture(this, callable);
    }

    /**
     * Throws UnsupportedOperationException as soon as the job has any client registered, before it
     * touches the semaphore.
     */
    public final void waitForCompletion() {
        DynamiteLoaderThread thread = job;
        Iterator iterator = thread.clients.iterator();
        if (iterator.hasNext()) {
            ((GoogleApiClient) iterator.next()).getClass();
            throw new UnsupportedOperationException();
        }

        try {
            // If the thread is interrupted while waiting, its interrupt flag is set again, so
            // callers can still see the interrupt.
            thread.semaphore.tryAcquire(0, 5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

    public final void postResult(Object result) {
        Handler handler;
        // The class lock makes the main-looper Handler get created once, even when several tasks
        // finish at the same time on different threads.
        synchronized (BackgroundTask.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            handler = mainHandler;
        }
        handler.post(new X_2(2, this, result, false));
    }

    @Override
    public final void run() {
        job.execute();
    }

}
