package app.cydevex.mode

/** What scanning a read-only tag does. The paired-tag rows label the constants by their order. */
enum class TagAction(val value: String) {
    LOCK_ONLY("lock_only"),
    UNLOCK_ONLY("unlock_only"),
    TOGGLE("toggle"),
}
