// Stand-in for Google Datatransport's Dagger-generated runtime wiring (transport-runtime is served, but
// DaggerTransportRuntimeComponent and its factories are package-private). Holds what
// app.billing.CredentialProviderFinder.buildComponent wires; only the members it calls.
package transport

class TransportComponent {
    var executor: Any? = null
    var context: Any? = null
    var backendRegistry: Any? = null
    var schemaManager: Any? = null
    var eventStore: Any? = null
    var runtime: Any? = null
}

/** The runtime's executor factory. */
class ExecutorFactory private constructor() {
    companion object {
        @JvmField
        val instance = ExecutorFactory()
    }
}
