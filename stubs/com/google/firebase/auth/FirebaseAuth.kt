// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). Accounts live on
// this machine only: e-mail accounts with a salted password hash, and the one Google account that
// the local credential provider answers with. Only the members the app calls.
package com.google.firebase.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest

class FirebaseAuth private constructor() {

    private val prefs get() = StandInStore.context().getSharedPreferences("standin_firebase_auth", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() {
            val uid = prefs.getString("current_uid", null) ?: return null
            return FirebaseUser(this, uid, prefs.getString("email_$uid", null), prefs.getString("name_$uid", null))
        }

    /** The tenant id and the two request handlers that the e-mail requests (E3) take; none here. */
    @JvmField val i_2: String? = null
    @JvmField val l: Any? = null
    @JvmField val m: Any? = null

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val uid = uidFor(email)
        if (prefs.contains("hash_$uid")) {
            return Tasks.forException(FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."))
        }
        prefs.edit().putString("hash_$uid", hash(uid, password)).commit()
        return signedIn(uid, email, null)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val uid = uidFor(email)
        val stored = prefs.getString("hash_$uid", null)
            ?: return Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))
        if (stored != hash(uid, password)) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."))
        }
        return signedIn(uid, email, null)
    }

    /** Signs in the account named in the ID token that the local credential provider issued. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val email = (credential as? GoogleAuthCredential)?.idToken?.substringAfter("local:", "")?.takeIf { it.contains('@') }
            ?: return Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed."))
        return signedIn(uidFor(email), email, credential.displayName)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (!prefs.contains("hash_${uidFor(email)}")) {
            return Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."))
        }
        // No mail leaves this machine; the request is only recorded.
        prefs.edit().putLong("reset_requested_${uidFor(email)}", System.currentTimeMillis()).commit()
        return Tasks.forResult(null)
    }

    fun signOut() {
        prefs.edit().remove("current_uid").commit()
    }

    /** The ID-token refresher (its Handler d and Runnable e under b); nothing refreshes tokens here. */
    val q: TokenRefresh? get() = null

    class TokenRefresh(@JvmField val b: Refresher)
    class Refresher(@JvmField val d: android.os.Handler, @JvmField val e: Runnable)

    internal fun delete(user: FirebaseUser): Task<Void> {
        if (prefs.getString("current_uid", null) != user.uid) {
            return Tasks.forException(FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "This operation requires recent authentication."))
        }
        prefs.edit().remove("current_uid").remove("hash_${user.uid}").remove("email_${user.uid}").remove("name_${user.uid}").commit()
        return Tasks.forResult(null)
    }

    private fun signedIn(uid: String, email: String, name: String?): Task<AuthResult> {
        prefs.edit().putString("current_uid", uid).putString("email_$uid", email).putString("name_$uid", name).commit()
        return Tasks.forResult(AuthResult(currentUser))
    }

    private fun uidFor(email: String) = hex(email.trim().lowercase()).take(28)

    private fun hash(uid: String, password: String) = hex("$uid:$password")

    private fun hex(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
