/*
 * Signs the user in to Firebase with a Google ID token fetched from a credential provider, and
 * exposes the Firebase Auth instance and current user, with failures turned into null.
 * signInWithGoogle builds a sign-in-with-Google request, picks a provider, asks it for a
 * credential on the main executor, checks that the answer is a Google ID token and exchanges that
 * token for a Firebase credential. The failures it checks for (no provider, a wrong credential
 * type, no auth instance, a provider error) are all reported through the same callback as false
 * plus a Throwable.
 */
package app.account

import android.content.Context
import android.os.CancellationSignal
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import app.billing.CredentialProviderFinder
import at.solmerel.cydevex.lite.R
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

/** Firebase Auth access and Google sign-in through Credential Manager. */
object AuthHelper {
    /**
     * Log tag used by the auth failure logs here.
     */
    const val TAG = "AuthRuntime"

    /** The auth instance, or null when Firebase Auth can't be reached. */
    @JvmStatic
    fun getAuth(context: Context): FirebaseAuth? =
        runCatching { FirebaseAuth.getInstance() }
            .onFailure { Log.e(TAG, "FirebaseAuth unavailable", it) }
            .getOrNull()

    /**
     * Null when getAuth fails, when nobody is signed in, or when reading the user throws.
     */
    @JvmStatic
    fun currentUser(context: Context): FirebaseUser? = runCatching { getAuth(context)?.currentUser }.getOrNull()

    /**
     * Asks Credential Manager for the device's Google account, then signs it in to Firebase;
     * [callback] gets (success, error) on the main thread.
     */
    fun signInWithGoogle(context: Context, callback: (Boolean, Throwable?) -> Unit) {
        // The web client id from resources is the server client id that the returned ID token is
        // issued for.
        val option = GetSignInWithGoogleOption.Builder(context.getString(R.string.default_web_client_id)).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        // Google accounts come from the Google Play services provider that the manifest registers;
        // without one, Credential Manager's best provider is asked.
        val finder = CredentialProviderFinder(context)
        // A lookup that throws counts as no provider and falls back to resolveProvider.
        val provider = runCatching { finder.findCredentialProvider() }.getOrNull()
            ?: CredentialProviderFinder.resolveProvider(finder, request)
        // Without any provider the result is a NoCredentialException, which AuthErrorMessages
        // shows as no Google account.
        if (provider == null) {
            callback(false, NoCredentialException())
            return
        }
        // Results arrive on the main executor, so the callback may touch views.
        provider.onGetCredential(
            context,
            request,
            CancellationSignal(),
            ContextCompat.getMainExecutor(context),
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    val credential = result.credential
                    // Any other credential type is treated as no Google account.
                    if (credential !is CustomCredential ||
                        credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                    ) {
                        callback(false, NoCredentialException())
                        return
                    }
                    // The ID token is unpacked from the credential's data bundle. The null passed
                    // below is the access token, so only the ID token signs in.
                    val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                    val auth = getAuth(context)
                        ?: return callback(false, IllegalStateException(context.getString(R.string.auth_not_available)))
                    auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                        .addOnCompleteListener { task -> callback(task.isSuccessful, task.exception) }
                }

                // A user cancel also arrives here, as GetCredentialCancellationException.
                override fun onError(e: GetCredentialException) {
                    Log.w(TAG, "Google sign-in failed", e)
                    callback(false, e)
                }
            },
        )
    }
}
