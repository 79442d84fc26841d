/*
 * Wraps another ThreadFactory: each thread comes from the delegate and is then optionally renamed
 * and given a daemon flag. A null nameFormat or daemon leaves that setting as the delegate made
 * it.
 */
package app.thread;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public final String nameFormat;
    public final AtomicLong counter;
    public final Boolean daemon;

    public NamedThreadFactory(ThreadFactory delegate, String nameFormat, AtomicLong counter, Boolean daemon) {
        this.delegate = delegate;
        this.nameFormat = nameFormat;
        this.counter = counter;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = delegate.newThread(r);
        Objects.requireNonNull(thread);
        if (nameFormat != null) {
            // getAndIncrement numbers threads 0, 1, 2 and so on from a counter starting at 0, and
            // because it is atomic, concurrent calls never get the same number; Locale.ROOT keeps
            // digit formatting independent of the device locale.
            thread.setName(String.format(Locale.ROOT, nameFormat, counter.getAndIncrement()));
        }
        if (daemon != null) {
            thread.setDaemon(daemon.booleanValue());
        }
        return thread;
    }
}
