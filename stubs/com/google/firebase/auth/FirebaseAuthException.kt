// Stand-in for Firebase Auth's exceptions (firebase-auth is not served); see FirebaseAuth.kt.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

open class FirebaseAuthInvalidUserException(code: String, message: String) : FirebaseAuthException(code, message)

class FirebaseAuthInvalidCredentialsException(code: String, message: String) : FirebaseAuthException(code, message)

class FirebaseAuthUserCollisionException(code: String, message: String) : FirebaseAuthException(code, message)

class FirebaseAuthRecentLoginRequiredException(code: String, message: String) : FirebaseAuthInvalidUserException(code, message)
