/*
 * Maps an account failure to user text in two stages. Known Credential Manager types and Firebase
 * error codes get fixed messages, and anything else falls back to an operation-specific template
 * filled with the error's own message.
 */
package app.account

import android.content.Context
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import at.solmerel.cydevex.lite.R
import com.google.firebase.auth.FirebaseAuthException

/** The text shown when an account request fails. */
object AuthErrorMessages {

    @JvmStatic
    fun describe(context: Context, error: Throwable?, operation: AuthOperation): String {
        val code = (error as? FirebaseAuthException)?.errorCode
        // Credential Manager errors are matched by type and Firebase errors by errorCode; a null
        // error or an unlisted code gives null here.
        val res = when {
            error is GetCredentialCancellationException -> R.string.auth_error_cancelled
            error is NoCredentialException -> R.string.auth_error_no_google_account
            // Both codes lead to the same wrong-password text.
            code == "ERROR_WRONG_PASSWORD" || code == "ERROR_INVALID_CREDENTIAL" -> R.string.auth_error_wrong_password
            code == "ERROR_USER_NOT_FOUND" -> R.string.auth_error_user_not_found
            code == "ERROR_EMAIL_ALREADY_IN_USE" -> R.string.auth_error_email_in_use
            else -> null
        }
        if (res != null) return context.getString(res)
        // With no error or no localized message, the generic unknown-error text fills the
        // template.
        val detail = error?.localizedMessage ?: context.getString(R.string.unknown_error)
        return context.getString(
            when (operation) {
                AuthOperation.GOOGLE_SIGN_IN, AuthOperation.EMAIL_SIGN_IN -> R.string.auth_error_sign_in
                AuthOperation.CREATE_ACCOUNT -> R.string.auth_error_create_account
                AuthOperation.RESET_PASSWORD -> R.string.auth_error_reset_password
            },
            detail,
        )
    }
}
