package app.cydevex.mode

/** How a paired NFC tag was paired: writable (carries a cydevex:// URI) or read-only (by UID). */
enum class AccessLevel(val value: String) {
    READ_ONLY("read_only"),
    WRITABLE("writable"),
    UNKNOWN("unknown"),
}
