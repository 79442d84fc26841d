package app.coroutine;

import m5.p_2;

/**
 * Every context operation forwards unchanged to the wrapped context. The stored exception is only
 * held and is not used by these methods.
 */
public final class AbortedContext implements c5.h_2 {

    public final c5.h_2 context;

    public final Throwable exception;

    public AbortedContext(c5.h_2 coroutineContext, Throwable th) {
        context = coroutineContext;
        exception = th;
    }

    @Override
    public Object fold(Object initial, p_2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public c5.f_2 get(c5.g_2 key) {
        return context.get(key);
    }

    @Override
    public c5.h_2 minusKey(c5.g_2 key) {
        return context.minusKey(key);
    }

    @Override
    public c5.h_2 plus(c5.h_2 other) {
        return context.plus(other);
    }
}
