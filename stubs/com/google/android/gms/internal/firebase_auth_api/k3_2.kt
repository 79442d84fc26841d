// Stand-in for k3_2: an R8-merged holder class that the shrunk build placed in firebase-auth's
// internal package (Firebase Auth is not served). The app's code uses it as a plain tuple of a kind
// and two slots, e.g. k3_2(6, accessibilityService, mainHandler): b holds the service, c its Handler.
package com.google.android.gms.internal.firebase_auth_api

open class k3_2(@JvmField val a: Int, @JvmField var b: Any?, @JvmField var c: Any?)
