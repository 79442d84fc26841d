/*
 * Compares list items for RecyclerView diffing, with the constructor's type choosing how items are
 * cast: 0 for app rows, 1 for app entries, and any other value for ignored usage items. In every
 * case identity is the package name, and content equality decides whether a matched row is
 * rebound.
 */
package app.list

import androidx.recyclerview.widget.DiffUtil
import app.applist.AppEntry
import app.usage2.IgnoredUsageAppItem

class DiffCallback(
    private val type: Int,
) : DiffUtil.ItemCallback<Any>() {
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (type) {
            0 -> {
                val old = oldItem as AppDisplay
                val new = newItem as AppDisplay
                // The icon is not compared, so a changed drawable alone does not mark the row as
                // changed.
                old.pkg == new.pkg && old.label == new.label && old.isAvailable == new.isAvailable
            }
            1 -> (oldItem as AppEntry).equals(newItem as AppEntry)
            else -> {
                val old = oldItem as IgnoredUsageAppItem
                val new = newItem as IgnoredUsageAppItem
                old.packageName == new.packageName && old.label == new.label && old.suggested == new.suggested
            }
        }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (type) {
            0 -> (oldItem as AppDisplay).pkg == (newItem as AppDisplay).pkg
            1 -> (oldItem as AppEntry).packageName == (newItem as AppEntry).packageName
            else -> (oldItem as IgnoredUsageAppItem).packageName == (newItem as IgnoredUsageAppItem).packageName
        }
}
