package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * Resumes the wrapped continuation but reports its own context. getCallerFrame exposes the wrapped
 * continuation only when it is a CoroutineStackFrame, otherwise null.
 */
public final class ContextualContinuation implements Continuation<Object>, CoroutineStackFrame {
    public final Continuation<Object> continuation;
    public final CoroutineContext context;
    @Override
    public CoroutineStackFrame getCallerFrame() {
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }
    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }
    @Override
    public CoroutineContext getContext() {
        return context;
    }
    @Override
    public void resumeWith(Object obj) {
        continuation.resumeWith(obj);
    }
    public ContextualContinuation(Continuation<Object> continuation, CoroutineContext context) {
        this.continuation = continuation;
        this.context = context;
    }
}
