/*
 * Wraps a coroutine context together with a Throwable; every CoroutineContext operation delegates
 * to the wrapped context, and the exception is only exposed as a field.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class AbortedContext implements CoroutineContext {

    public final CoroutineContext context;

    public final Throwable exception;

    public AbortedContext(CoroutineContext coroutineContext, Throwable th) {
        context = coroutineContext;
        exception = th;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return context.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return context.get(key);
    }

    /**
     * minusKey and plus return the wrapped context's result rather than an AbortedContext, so the
     * exception no longer travels with the context after either call.
     */
    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return context.plus(other);
    }
}
