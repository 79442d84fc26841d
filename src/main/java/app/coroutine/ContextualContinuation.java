package app.coroutine;

/**
 * Resumes the wrapped continuation but reports its own context. getCallerFrame exposes the wrapped
 * continuation only when it is an e5.d_2, otherwise null.
 */
public final class ContextualContinuation implements c5.c_2, e5.d_2 {
    public final c5.c_2 continuation;
    public final c5.h_2 context;
    @Override
    public e5.d_2 getCallerFrame() {
        return continuation instanceof e5.d_2 ? (e5.d_2) continuation : null;
    }
    @Override
    public c5.h_2 getContext() {
        return context;
    }
    @Override
    public void resumeWith(Object obj) {
        continuation.resumeWith(obj);
    }
    public ContextualContinuation(c5.c_2 continuation, c5.h_2 context) {
        this.continuation = continuation;
        this.context = context;
    }
}
