package app.coroutine;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {

    public final transient y5.d_2 collector;

    public FlowAbortException(y5.d_2 flowCollector) {
        super("Flow was aborted, no more elements needed");
        collector = flowCollector;
    }

    @Override
    public Throwable fillInStackTrace() {
        // The stack trace is left empty because this only signals that collection should stop.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
