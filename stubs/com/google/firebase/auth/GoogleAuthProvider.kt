// Stand-in for Firebase Auth's Google credential (firebase-auth is not served); see FirebaseAuth.kt.
package com.google.firebase.auth

open class AuthCredential internal constructor(val displayName: String?)

class GoogleAuthCredential internal constructor(val idToken: String?, displayName: String?) : AuthCredential(displayName)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, null)
}
