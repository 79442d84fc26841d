// Stand-in for Google Datatransport's Dagger-generated runtime wiring (transport-runtime is served, but
// DaggerTransportRuntimeComponent and its factories are package-private). Holds what
// app.billing.CredentialProviderFinder.buildComponent wires; only the members it calls.
package upload

class UploaderFactory(
    val context: Any?, val backendRegistry: Any?, val eventStore: Any?, val scheduler: Any?,
    val executor: Any?, val guard: Any?, val clock: Any?, val kind: Int,
)
