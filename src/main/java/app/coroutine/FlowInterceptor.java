package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FlowInterceptor extends Flow<Object> {
    /**
     * Returns a Flow for the given context, int value and overflow policy.
     */
    Flow<Object> transform(CoroutineContext c, int i, BufferOverflow bufferOverflow);
}
