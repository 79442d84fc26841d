/*
 * Adapts a SendChannel into a FlowCollector, so each emitted value is sent to the channel and emit
 * suspends whenever send does.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowCollectorAdapter implements FlowCollector<Object> {
    public final SendChannel<Object> wrapped;

    public FlowCollectorAdapter(SendChannel<Object> holder) {
        this.wrapped = holder;
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        // The caller's continuation goes straight to send, so a suspended send later resumes the
        // emitting coroutine directly.
        Object result = wrapped.send(value, continuation);
        // The suspension marker passes through, and any other result becomes Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
