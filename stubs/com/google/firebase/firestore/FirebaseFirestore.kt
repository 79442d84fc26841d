// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served). Documents
// are kept on this machine, one JSON file each under files/standin_firestore/<collection>/<id>.json,
// with the document's subcollections in the folder <collection>/<id>/. Numbers come back as Long or
// Double, maps and arrays as Map and List, as the real SDK gives them. Only the members the app calls.
package com.google.firebase.firestore

import android.annotation.SuppressLint
import android.content.Context
import java.io.File

class FirebaseFirestore private constructor() {

    internal val root: File
        get() = File(appContext().filesDir, "standin_firestore")

    fun collection(path: String): CollectionReference = CollectionReference(this, path.trim('/'))

    fun document(path: String): DocumentReference = DocumentReference(this, path.trim('/'))

    fun batch(): WriteBatch = WriteBatch()

    // What the SDK's client set-up reads (merged into app.account.CallbackDispatcher, kind 5): its
    // lock, context, database id, persistence key, credential providers, settings, metadata
    // provider and client factory. The stand-in builds no client, so they hold nothing.
    @JvmField val i = Any()
    @JvmField val b: Any? = null
    @JvmField val c: Any? = null
    @JvmField val d: Any? = null
    @JvmField val e: Any? = null
    @JvmField val f: Any? = null
    @JvmField val h: Any? = null
    @JvmField val j: Any? = null
    @JvmField val a = q4.q_2 { throw UnsupportedOperationException("The Firestore stand-in builds no client") }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        @SuppressLint("PrivateApi")
        private fun appContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
