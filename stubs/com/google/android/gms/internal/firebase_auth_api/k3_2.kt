// Stand-in for k3_2: an R8-merged holder class that the shrunk build placed in firebase-auth's
// internal package (Firebase Auth is not served). The app's code uses it as a plain tuple of a kind
// and two slots, e.g. k3_2(6, accessibilityService, mainHandler): b holds the service, c its Handler.
package com.google.android.gms.internal.firebase_auth_api

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.ClearCredentialException

// Kind 5 is the credential-clearing callback of sign-out: b is the follow-up that runs whatever
// the clearing gave.
open class k3_2(@JvmField val a: Int, @JvmField var b: Any?, @JvmField var c: Any?) :
    CredentialManagerCallback<Void?, ClearCredentialException> {
    override fun onResult(result: Void?) = d(result)

    override fun onError(e: ClearCredentialException) = d(e)

    fun d(outcome: Any?) {
        if (a == 5) (b as Function0<*>).invoke()
    }

    /** As androidx.cardview's CardViewDelegate (b the background, c the card): the shadow padding it sets. */
    @JvmField var shadowPadding: IntArray? = null

    fun t(left: Int, top: Int, right: Int, bottom: Int) {
        shadowPadding = intArrayOf(left, top, right, bottom)
    }
}
