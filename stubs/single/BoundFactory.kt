// Stand-in for Google Datatransport's Dagger-generated runtime wiring (transport-runtime is served, but
// DaggerTransportRuntimeComponent and its factories are package-private). Holds what
// app.billing.CredentialProviderFinder.buildComponent wires; only the members it calls.
package single

class BoundFactory(val source: Any?, val kind: Int)
