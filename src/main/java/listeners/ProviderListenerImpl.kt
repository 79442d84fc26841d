package listeners

import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * A failed batch of a chunked upload: keeps the error and counts the batch as done; the last batch
 * to finish reports the outcome to [onDone] (SupportReportSender kind 3 counts the successes).
 */
class ProviderListenerImpl(
    private val lastError: Ref.ObjectRef<Any?>,
    private val remaining: Ref.IntRef,
    private val onDone: Any,
    private val kind: Int,
) : OnFailureListener {
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(error: Exception) {
        lastError.element = error
        remaining.element--
        if (remaining.element == 0) (onDone as (Boolean, Any?) -> Unit).invoke(false, error)
    }
}
