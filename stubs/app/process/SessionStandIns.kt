// Stand-ins for Firebase Sessions' session repository (Firebase Sessions is not served), whose
// collector R8 merged into app.support.ActionContinuation (kind 1): the repository, the snapshot it
// receives and the refresh reason.
package app.process

enum class RefreshReason { GENERAL }

class SessionSnapshot(@JvmField val data: Data) {
    class Data(@JvmField val key: String?)
}

abstract class SessionRepository {
    @JvmField var snapshot: SessionSnapshot? = null
    @JvmField var needsReset: Boolean = false
    abstract fun reset()
    abstract fun refresh(key: String?, reason: RefreshReason)
}
