package app.support

/** Names of the timed actions a tag carries, e.g. `temp_disable15`. */
object ActionNames {
    fun withDuration(minutes: Int, name: String): String = "$name$minutes"
}
