// Stand-in for Google Datatransport's Dagger-generated runtime wiring (transport-runtime is served, but
// DaggerTransportRuntimeComponent and its factories are package-private). Holds what
// app.billing.CredentialProviderFinder.buildComponent wires; only the members it calls.
package app.process

class TripleFactory(val first: Any?, val second: Any?, val third: Any?, val kind: Int)

class SchedulerFactory(
    val executor: Any?, val backendRegistry: Any?, val scheduler: Any?, val eventStore: Any?, val guard: Any?, val kind: Int,
)
