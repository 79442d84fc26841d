package signin

/** A sign-in task's success, reported to [callback] as (success, error message). */
class SignInCallbackHolder(private val callback: (Boolean, String?) -> Unit) : (Any?) -> Unit {
    override fun invoke(result: Any?) = callback(true, null)
}
