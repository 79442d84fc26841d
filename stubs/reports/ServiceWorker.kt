// Stand-in for Crashlytics' report uploader (Crashlytics is not served), reached by
// app.support.TaskDispatcher (kind 13): its transport.
package reports

class ServiceWorker(@JvmField val transport: Transport) {
    class Transport(@JvmField val context: Any?)
}
