// Stand-ins for androidx.credentials' internal request plumbing (the library keeps it internal):
// the result and callback types that app.support.TaskDispatcher (kinds 18-26) hands results to.
package credentials

class Result(@JvmField val value: Any?)

interface ResultCallback<T> {
    fun onResult(result: Result)
    fun onError(error: Any?)
}
