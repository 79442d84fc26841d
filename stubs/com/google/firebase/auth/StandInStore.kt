// Stand-in for Firebase Auth (not served from a registry): the application context that the
// stand-ins keep their state in, as the real SDK gets it from FirebaseApp.
package com.google.firebase.auth

import android.annotation.SuppressLint
import android.content.Context

internal object StandInStore {
    @SuppressLint("PrivateApi")
    fun context(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
