// Stand-in for Cloud Firestore's WriteBatch (firestore is not served); see FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class WriteBatch internal constructor() {
    private val writes = ArrayList<() -> Unit>()

    fun set(ref: DocumentReference, data: Map<String, Any?>): WriteBatch = apply { writes += { ref.write(data) } }

    fun delete(ref: DocumentReference): WriteBatch = apply { writes += { ref.file.delete() } }

    /**
     * Runs writes immediately, not as Firestore's single atomic remote commit.
     */
    fun commit(): Task<Void> {
        writes.forEach { it() }
        writes.clear()
        return Tasks.forResult(null)
    }
}
