/*
 * Shows a toast for an authentication result and then passes the result on to the ConfirmCallback.
 * The first argument must be a Boolean and the second a nullable Throwable. Mode 0 uses the email
 * sign-in success string and error wording, and any other mode uses the create-account ones.
 */
package app.account

import android.content.Context
import android.widget.Toast
import app.handlers.ConfirmCallback

class AuthToastCallback(val context: Context, val callback: ConfirmCallback, val mode: Int) : (Any?, Any?) -> Any {

    override fun invoke(succeeded: Any?, failure: Any?): Any {
        // A null or non-Boolean first argument throws here, before any toast is shown.
        val success = succeeded as Boolean
        when (mode) {
            0 -> {
                val error = failure as Throwable?
                val message = if (success) context.getString(2131951949) else AuthErrorMessages.describe(context, error, AuthOperation.EMAIL_SIGN_IN)
                // Failures stay on screen longer than confirmations.
                Toast.makeText(context, message, if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
                // On success the error is null, so the callback receives true and a null message.
                callback.invoke(success, error?.message)
            }
            else -> {
                val error = failure as Throwable?
                val message = if (success) context.getString(2131951948) else AuthErrorMessages.describe(context, error, AuthOperation.CREATE_ACCOUNT)
                Toast.makeText(context, message, if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
                callback.invoke(success, error?.message)
            }
        }
        // The declared return type is Any, so Unit is returned explicitly.
        return Unit
    }
}
