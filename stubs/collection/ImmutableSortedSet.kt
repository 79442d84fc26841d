// Stand-in for Firestore's persistent sorted set (Firestore is not served): insert and remove give
// new sets.
package collection

class ImmutableSortedSet<T>(private val items: Set<T> = emptySet()) : Iterable<T> {
    fun insert(item: T): ImmutableSortedSet<T> = ImmutableSortedSet(items + item)
    fun remove(item: T): ImmutableSortedSet<T> = ImmutableSortedSet(items - item)
    override fun iterator(): Iterator<T> = items.iterator()
}
