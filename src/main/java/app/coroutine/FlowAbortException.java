/*
 * A CancellationException tied to the FlowCollector it was created for; the collector field is
 * transient, so it is left out if the exception is serialized.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAbortException extends CancellationException {

    public final transient FlowCollector<?> collector;

    public FlowAbortException(FlowCollector<?> flowCollector) {
        super("Flow was aborted, no more elements needed");
        collector = flowCollector;
    }

    /**
     * Sets an empty stack trace instead of capturing one, which keeps creating this exception
     * cheap.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
