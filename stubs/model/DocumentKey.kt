// Stand-in for Firestore's DocumentKey (Firestore is not served).
package model

import collection.ImmutableSortedSet

data class DocumentKey(@JvmField val path: String) {
    companion object {
        @JvmField val EMPTY_SET = ImmutableSortedSet<DocumentKey>()
    }
}
