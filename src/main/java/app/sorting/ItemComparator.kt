package app.sorting

import app.list.AppDisplay

/** Order of the home screen's app rows: kind 1 sorts by label, ignoring case, then by package. */
class ItemComparator(private val kind: Int) : Comparator<AppDisplay> {
    override fun compare(a: AppDisplay, b: AppDisplay): Int {
        val byLabel = a.label.compareTo(b.label, ignoreCase = true)
        return if (byLabel != 0) byLabel else a.pkg.compareTo(b.pkg)
    }
}
