// Stand-in for Cloud Firestore's Query, CollectionReference and QuerySnapshot (firestore is not
// served); see FirebaseFirestore.kt. Queries read the collection's documents from this machine.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val order: List<Pair<String, Direction>> = emptyList(),
    private val max: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)

    fun orderBy(field: String, direction: Direction): Query = Query(firestore, path, order + (field to direction), max)

    /**
     * A limit of zero gives an empty result here; real Firestore rejects any limit that is not
     * positive.
     */
    fun limit(limit: Long): Query = Query(firestore, path, order, limit)

    fun get(): Task<QuerySnapshot> {
        val files = File(firestore.root, path).listFiles { f -> f.isFile && f.name.endsWith(".json") }.orEmpty()
        var docs = files.map { DocumentReference(firestore, "$path/${it.name.removeSuffix(".json")}").read() }
                .filter { it.exists() }
                .sortedBy { it.id }
        for ((field, direction) in order.reversed()) {
            // Firestore leaves out documents that lack an ordered field.
            docs = docs.filter { it.contains(field) }
            @Suppress("UNCHECKED_CAST")
            val comparator = Comparator<DocumentSnapshot> { a, b -> compareValues(a.get(field) as? Comparable<Any>, b.get(field) as? Comparable<Any>) }
            // Ties stay in ascending id order even when descending; Firestore breaks them by id in
            // the last orderBy's direction.
            docs = docs.sortedWith(if (direction == Direction.ASCENDING) comparator else comparator.reversed())
        }
        return Tasks.forResult(QuerySnapshot(docs.take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    val id: String get() = path.substringAfterLast('/')

    fun document(id: String): DocumentReference = DocumentReference(firestore, "$path/$id")

    fun document(): DocumentReference = document(java.util.UUID.randomUUID().toString().replace("-", "").take(20))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {

    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size

    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()
}
