// Stand-in for Google Datatransport's Dagger-generated runtime wiring (transport-runtime is served, but
// DaggerTransportRuntimeComponent and its factories are package-private). Holds what
// app.billing.CredentialProviderFinder.buildComponent wires; only the members it calls.
package provider

/** A provider that creates its value once (Dagger's DoubleCheck). */
class SingletonProvider private constructor(val factory: Any?) {
    companion object {
        @JvmStatic
        fun of(factory: Any?) = SingletonProvider(factory)
    }
}
