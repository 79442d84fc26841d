package app.cydevex.tasks

/** Order of the paired-tag list; [value] is the mode ItemSortComparator takes and the stored `paired_tags_sort_mode`. */
enum class SortMode(val value: Int) {
    PAIRED_OLDEST(0),
    PAIRED_NEWEST(1),
    NAME_AZ(2),
}
