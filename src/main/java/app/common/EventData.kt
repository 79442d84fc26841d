package app.common

/** An event handed to the home screen: its [type] and a set of flag bits. */
class EventData(val type: Int, private val flags: Int) {
    fun hasFlag(bit: Int): Boolean = flags and (1 shl bit) != 0
}
