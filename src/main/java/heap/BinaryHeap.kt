/*
 * Array-backed binary min-heap of ThreadSafeHeapNode objects, ordered by each node's own
 * comparison, with the smallest node at index 0. offer appends a node and sifts it up, and
 * removeAt takes a node out by position and restores order. Every move goes through swap, which
 * keeps each node's index field equal to its array slot so that callers can remove a node by its
 * stored index. The size lives in a volatile field reached only through the shared atomic updater.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlinx.coroutines.internal.ThreadSafeHeapNode

// Heap nodes are Comparable in kotlinx.coroutines (ThreadSafeHeap<T : ThreadSafeHeapNode & Comparable<T>>).
@Suppress("UNCHECKED_CAST")
private operator fun ThreadSafeHeapNode.compareTo(other: ThreadSafeHeapNode): Int = (this as Comparable<ThreadSafeHeapNode>).compareTo(other)

// Array-backed min-heap; every node keeps its own position in `index`.
public open class BinaryHeap {
    // Stays null until the first offer. Slots at and past the current size are always null.
    @JvmField
    public var items: Array<ThreadSafeHeapNode?>? = null

    // Accessed only through sizeUpdater, which looks this field up by name.
    @Volatile
    private var `_size$volatile`: Int = 0

    // node.heap holds this heap when it is a ThreadSafeHeap, and null otherwise. Capacity starts
    // at 4 and doubles when full: offering a fifth node grows the array from 4 to 8 slots.
    public fun offer(node: ThreadSafeHeapNode) {
        node.heap = this as? ThreadSafeHeap<*>
        var items = this.items
        if (items == null) {
            items = arrayOfNulls<ThreadSafeHeapNode?>(4)
            this.items = items
        } else if (sizeUpdater.get(this) >= items.size) {
            items = items.copyOf(sizeUpdater.get(this) * 2)
            this.items = items
        }

        // The node takes the first free slot, records it, and is then sifted toward the root.
        val size: Int = sizeUpdater.get(this)
        sizeUpdater.set(this, size + 1)
        items[size] = node
        node.index = size
        this.siftUp(size)
    }

    // Requires a non-null array and an index below the current size. For example, with size 5,
    // removeAt(1) first lowers the size to 4 and swaps slots 1 and 4. The node now at slot 1 then
    // moves up or down, and the removed node is taken from slot 4. Removing the last slot skips
    // the swap.
    public fun removeAt(index: Int): ThreadSafeHeapNode {
        var index = index
        val nodes = this.items!!

        sizeUpdater.set(this, sizeUpdater.get(this) - 1)
        if (index < sizeUpdater.get(this)) {
            this.swap(index, sizeUpdater.get(this))

            val parent = (index - 1) / 2
            // A moved node smaller than its parent can only need to go up, so the sift-down below
            // is skipped. For index 0 the parent check is skipped.
            if (index > 0 && nodes[index]!!.compareTo(nodes[parent]!!) < 0) {
                this.swap(index, parent)
                this.siftUp(parent)
            } else {
                // Sift-down: the node at index swaps with its smaller child until neither child is
                // smaller or it has no child. With index 1 and size 4 the children are slots 3 and
                // 4, and slot 4 is out of range.
                while (true) {
                    val left: Int = index * 2 + 1
                    if (left >= sizeUpdater.get(this)) {
                        break
                    }
                    val current = this.items!!
                    val right: Int = left + 1
                    var child = left
                    if (right < sizeUpdater.get(this) &&
                        current[right]!!.compareTo(current[left]!!) < 0
                    ) {
                        child = right
                    }

                    // Using <= makes the loop stop on ties, so equal nodes are not swapped.
                    if (current[index]!!.compareTo(current[child]!!) <= 0) {
                        break
                    }

                    this.swap(index, child)
                    index = child
                }
            }
        }

        // The removed node now sits at the slot equal to the new size. Clearing that slot and
        // resetting heap and index detaches the node from this heap.
        val result = nodes[sizeUpdater.get(this)]!!
        result.heap = null
        result.index = -1
        nodes[sizeUpdater.get(this)] = null
        return result
    }

    // The node moves toward the root while its parent, at (index - 1) / 2, compares greater; for
    // index 5 the parent is 2, then 0.
    public fun siftUp(index: Int) {
        var index = index

        while (true) {
            if (index > 0) {
                val items = this.items!!
                val parentIndex = (index - 1) / 2
                if (items[parentIndex]!!.compareTo(items[index]!!) > 0) {
                    this.swap(index, parentIndex)
                    index = parentIndex
                    continue
                }
            }

            return
        }
    }

    // Updates both index fields so that array positions and the nodes' recorded indexes never
    // disagree.
    public fun swap(first: Int, second: Int) {
        val nodes = this.items!!
        val node = nodes[second]!!
        val swap = nodes[first]!!
        nodes[first] = node
        nodes[second] = swap
        node.index = first
        swap.index = second
    }

    public companion object {
        /**
         * newUpdater looks up a volatile Int field by this exact name, so renaming the field makes
         * companion initialization throw.
         */
        @JvmField
        public val sizeUpdater: AtomicIntegerFieldUpdater<BinaryHeap> =
            AtomicIntegerFieldUpdater.newUpdater(BinaryHeap::class.java, "_size\$volatile")
    }
}
