package app.support

/** A command parsed from a `cydevex://` URI: [GlobalCommand] or [ProfileCommand]. */
sealed interface CydevexCommand
