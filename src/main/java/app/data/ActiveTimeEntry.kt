package app.data

/** A row of the active-time screens: its label and the active time it stands for. */
data class ActiveTimeEntry(val label: String, val timeMillis: Long)
