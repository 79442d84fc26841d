// Stand-in for the Google Play services credential provider (androidx.credentials finds no Google
// Play services on this machine). Answers a Google sign-in request with the device's Google account
// (AccountManager's), or with no credential when the device has none. The ID token names that
// account for the Firebase Auth stand-in. Registered through the manifest's
// androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data, as the Play services provider is.
package standin.signin

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class LocalGoogleAccountProvider(private val context: Context) : CredentialProvider {

    /**
     * Always true here, whereas the Play services provider reports availability only after
     * checking for Google Play services.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val wantsGoogle = request.credentialOptions.any { it is GetSignInWithGoogleOption || it is GetGoogleIdOption }
        if (!wantsGoogle) {
            executor.execute { callback.onError(NoCredentialException()) }
            return
        }
        val email = runCatching { AccountManager.get(context).getAccountsByType("com.google").firstOrNull()?.name }
            .getOrNull() ?: return executor.execute { callback.onError(NoCredentialException()) }
        // The ID token is just the account email after a local: prefix, not the Google-signed JWT
        // that Play services returns.
        val credential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken("local:$email")
            .setDisplayName(email.substringBefore('@'))
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialProviderConfigurationException("Not supported")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        // Reports success without clearing any state, unlike the Play services provider, which
        // signs the user out first.
        executor.execute { callback.onResult(null) }
    }
}
