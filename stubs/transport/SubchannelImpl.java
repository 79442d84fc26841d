// Stand-in for gRPC's InternalSubchannel state that DispatchTask ids 10 and 13 (merged in by R8)
// reach: its listener and transport, cleared on an address change, and its executor.
package transport;

import java.util.concurrent.Executor;

public final class SubchannelImpl {
    public TransportListener listener;
    public Transport transport;
    public final Executor executor;

    public SubchannelImpl(TransportListener listener, Transport transport, Executor executor) {
        this.listener = listener;
        this.transport = transport;
        this.executor = executor;
    }
}
