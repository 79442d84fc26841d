/*
 * Failure listener that reports false with the exception's localized message to a two-argument
 * callback.
 */
package app.backup

import com.google.android.gms.tasks.OnFailureListener

class CallbackFailureHandler(
    private val callback: (Boolean, String?) -> Unit) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        callback(false, exception.localizedMessage)
    }

}
