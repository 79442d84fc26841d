/*
 * A function object with two roles picked by kind. Kind 0 takes the selected package set, stores
 * it in the list of the section being shown and updates the visible count. Any other kind takes an
 * item and returns a copy whose suggested flag reflects the activity's suggested packages.
 */
package app.usage2

import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity

class IgnoredAppsSelectionCallback(
    private val activity: IgnoredUsageAppsActivity,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Unchecked cast; any argument that is not a Set throws ClassCastException.
                val selected = (p1 as Set<String>)
                when (activity.section) {
                    IgnoredAppsSection.USAGE_INSIGHTS -> activity.ignoredPackages = selected
                    IgnoredAppsSection.CYDEVEX_FILTERS -> activity.hiddenPackages = selected
                }
                activity.updateSelectionCount(selected.size)
                // Returns Unit to satisfy the Any? result of Function1.
                return Unit
            }
            else -> {
                val item = (p1 as IgnoredUsageAppItem)
                return item.copy(
                    suggested = activity.suggestedPackages.contains(item.packageName)
                )
            }
        }
    }
}
