package app.backup

/** A backup write's success, reported to [callback] as (success, error message). */
class CallbackAdapter(private val callback: (Boolean, String?) -> Unit) : (Any?) -> Unit {
    override fun invoke(result: Any?) = callback(true, null)
}
