package app.cydevex.mode

/** What scanning a read-only tag does. The order of the constants is the order of the choices. */
enum class TagAction(val value: String) {
    TOGGLE("toggle"),
    UNLOCK_ONLY("unlock_only"),
    LOCK_ONLY("lock_only"),
}
