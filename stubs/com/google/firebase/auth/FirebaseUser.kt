// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served); see FirebaseAuth.kt.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
    val displayName: String?,
) {
    fun delete(): Task<Void> = auth.delete(this)
}

class AuthResult internal constructor(val user: FirebaseUser?)
