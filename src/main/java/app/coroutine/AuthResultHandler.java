package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.internal.AbstractSharedFlow;

/**
 * Subclasses decide whether they accept a result and build the Continuation array for it.
 */
public abstract class AuthResultHandler {
    public abstract boolean accepts(AbstractSharedFlow<?> result);
    public abstract Continuation<?>[] buildProviders(AbstractSharedFlow<?> res);
}
