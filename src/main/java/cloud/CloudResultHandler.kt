package cloud

/** A cloud request's result, handed to [callback] as (success, result). */
class CloudResultHandler(private val callback: (Boolean, Any?) -> Unit) : (Any?) -> Unit {
    override fun invoke(result: Any?) = callback(true, result)
}
