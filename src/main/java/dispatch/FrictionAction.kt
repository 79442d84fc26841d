package dispatch

/** An uninstall surface to push back from: its kind (for cooldown and log) and how many BACKs. */
data class FrictionAction(val kind: String, val count: Int)
